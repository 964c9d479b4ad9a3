// Stand-in for the IM SDK (io.rong.*): the customer-service handshake; a signal, not kept in the conversation.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "rc:handshake", flag = MessageTag.NONE)
public class HandshakeMessage extends MessageContent {
	private String content;

	public HandshakeMessage(byte[] data) {
		content = ContentJson.string(ContentJson.read(data), "content");
	}

	public HandshakeMessage(Parcel in) {
		content = ParcelUtils.readFromParcel(in);
	}

	@Override
	public byte[] encode() {
		return ContentJson.write("content", content);
	}

	public String getContent() {
		return content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, content);
	}

	public static final Parcelable.Creator<HandshakeMessage> CREATOR = new Parcelable.Creator<HandshakeMessage>() {
		@Override
		public HandshakeMessage createFromParcel(Parcel source) {
			return new HandshakeMessage(source);
		}

		@Override
		public HandshakeMessage[] newArray(int size) {
			return new HandshakeMessage[size];
		}
	};
}
