// Stand-in for the IM SDK (io.rong.*): a command (name + data) for the recipient's client; not kept in the conversation.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * The SDK's CommandMessage is tagged RC:CmdMsg, so the objectName of a message holding this
 * content never equals the SDK's value.
 */
@MessageTag(value = "rc:command", flag = MessageTag.NONE)
public class CommandMessage extends MessageContent {
	private String name;
	private String data;

	private CommandMessage() {
	}

	public static CommandMessage obtain(String name, String data) {
		CommandMessage message = new CommandMessage();
		message.name = name;
		message.data = data;
		return message;
	}

	public CommandMessage(byte[] bytes) {
		JSONObject json = ContentJson.read(bytes);
		name = ContentJson.string(json, "name");
		data = ContentJson.string(json, "data");
	}

	public CommandMessage(Parcel in) {
		name = ParcelUtils.readFromParcel(in);
		data = ParcelUtils.readFromParcel(in);
	}

	@Override
	public byte[] encode() {
		return ContentJson.write("name", name, "data", data);
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, name);
		ParcelUtils.writeToParcel(dest, data);
	}

	public static final Parcelable.Creator<CommandMessage> CREATOR = new Parcelable.Creator<CommandMessage>() {
		@Override
		public CommandMessage createFromParcel(Parcel source) {
			return new CommandMessage(source);
		}

		@Override
		public CommandMessage[] newArray(int size) {
			return new CommandMessage[size];
		}
	};
}
