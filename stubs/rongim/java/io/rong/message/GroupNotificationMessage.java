// Stand-in for the IM SDK (io.rong.*): a group notification (created, members added, quit ...), sent by the app's server.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * The SDK tags group notifications RC:GrpNtf, so the object name that Message derives from this
 * tag differs from the SDK's.
 */
@MessageTag(value = "rc:groupntf", flag = MessageTag.ISPERSISTED)
public class GroupNotificationMessage extends MessageContent {
	private String operatorUserId;
	private String operation;
	private String data;
	private String message;

	private GroupNotificationMessage() {
	}

	/** operation: "Create", "Add", "Kicked", "Quit", "Rename", "Dismiss"; data: JSON the app reads. */
	public static GroupNotificationMessage obtain(String operatorUserId, String operation, String data, String message) {
		GroupNotificationMessage content = new GroupNotificationMessage();
		content.operatorUserId = operatorUserId;
		content.operation = operation;
		content.data = data;
		content.message = message;
		return content;
	}

	public GroupNotificationMessage(byte[] bytes) {
		JSONObject json = ContentJson.read(bytes);
		operatorUserId = ContentJson.string(json, "operatorUserId");
		operation = ContentJson.string(json, "operation");
		data = ContentJson.string(json, "data");
		message = ContentJson.string(json, "message");
	}

	public GroupNotificationMessage(Parcel in) {
		operatorUserId = ParcelUtils.readFromParcel(in);
		operation = ParcelUtils.readFromParcel(in);
		data = ParcelUtils.readFromParcel(in);
		message = ParcelUtils.readFromParcel(in);
	}

	@Override
	public byte[] encode() {
		return ContentJson.write("operatorUserId", operatorUserId, "operation", operation, "data", data,
				"message", message);
	}

	public String getOperatorUserId() {
		return operatorUserId;
	}

	public String getOperation() {
		return operation;
	}

	public String getData() {
		return data;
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
		ParcelUtils.writeToParcel(dest, operatorUserId);
		ParcelUtils.writeToParcel(dest, operation);
		ParcelUtils.writeToParcel(dest, data);
		ParcelUtils.writeToParcel(dest, message);
	}

	public static final Parcelable.Creator<GroupNotificationMessage> CREATOR = new Parcelable.Creator<GroupNotificationMessage>() {
		@Override
		public GroupNotificationMessage createFromParcel(Parcel source) {
			return new GroupNotificationMessage(source);
		}

		@Override
		public GroupNotificationMessage[] newArray(int size) {
			return new GroupNotificationMessage[size];
		}
	};
}
