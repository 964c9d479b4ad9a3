// Stand-in for the IM SDK (io.rong.*): a one-line notice shown in a conversation.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * The SDK's InformationNotificationMessage carries the tag RC:InfoNtf rather than this one.
 */
@MessageTag(value = "rc:infontf", flag = MessageTag.ISPERSISTED)
public class InformationNotificationMessage extends MessageContent {
	private String message;

	private InformationNotificationMessage() {
	}

	public static InformationNotificationMessage obtain(String message) {
		InformationNotificationMessage content = new InformationNotificationMessage();
		content.message = message;
		return content;
	}

	public InformationNotificationMessage(byte[] data) {
		message = ContentJson.string(ContentJson.read(data), "message");
	}

	public InformationNotificationMessage(Parcel in) {
		message = ParcelUtils.readFromParcel(in);
	}

	@Override
	public byte[] encode() {
		return ContentJson.write("message", message);
	}

	public String getMessage() {
		return message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, message);
	}

	public static final Parcelable.Creator<InformationNotificationMessage> CREATOR = new Parcelable.Creator<InformationNotificationMessage>() {
		@Override
		public InformationNotificationMessage createFromParcel(Parcel source) {
			return new InformationNotificationMessage(source);
		}

		@Override
		public InformationNotificationMessage[] newArray(int size) {
			return new InformationNotificationMessage[size];
		}
	};
}
