// Stand-in for the IM SDK (io.rong.*): a text message.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * The SDK's TextMessage is tagged RC:TxtMsg, so object names taken from this tag never match the
 * SDK's.
 */
@MessageTag(value = "rc:text", flag = MessageTag.ISCOUNTED)
public class TextMessage extends MessageContent {
	private String content;
	private String extra;

	private TextMessage() {
	}

	public static TextMessage obtain(String text) {
		TextMessage message = new TextMessage();
		message.content = text;
		return message;
	}

	public TextMessage(byte[] data) {
		JSONObject json = ContentJson.read(data);
		content = ContentJson.string(json, "content");
		extra = ContentJson.string(json, "extra");
	}

	public TextMessage(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
		extra = ParcelUtils.readFromParcel(in);
	}

	@Override
	public byte[] encode() {
		return ContentJson.write("content", content, "extra", extra);
	}

	public String getContent() {
		return content;
	}

	/** Extra data sent along (the app reads JSON from it). */
	public String getExtra() {
		return extra;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, content);
		ParcelUtils.writeToParcel(dest, extra);
	}

	public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {
		@Override
		public TextMessage createFromParcel(Parcel source) {
			return new TextMessage(source);
		}

		@Override
		public TextMessage[] newArray(int size) {
			return new TextMessage[size];
		}
	};
}
