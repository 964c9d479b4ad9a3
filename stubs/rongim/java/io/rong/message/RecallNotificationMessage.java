// Stand-in for the IM SDK (io.rong.*): what a recalled message is replaced with, on every side.
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * The SDK tags this RC:RcNtf, and its class also has getters for the recall time and the original
 * object name. Here only getOperatorId reads anything back.
 */
@MessageTag(value = "rc:recallntf", flag = MessageTag.ISPERSISTED)
public class RecallNotificationMessage extends MessageContent {
	private String operatorId;
	private long recallTime;
	private String originalObjectName;

	public RecallNotificationMessage(String operatorId, long recallTime, String originalObjectName) {
		this.operatorId = operatorId;
		this.recallTime = recallTime;
		this.originalObjectName = originalObjectName;
	}

	public RecallNotificationMessage(byte[] data) {
		JSONObject json = ContentJson.read(data);
		operatorId = ContentJson.string(json, "operatorId");
		recallTime = json.optLong("recallTime");
		originalObjectName = ContentJson.string(json, "originalObjectName");
	}

	public RecallNotificationMessage(Parcel in) {
		operatorId = ParcelUtils.readFromParcel(in);
		recallTime = in.readLong();
		originalObjectName = ParcelUtils.readFromParcel(in);
	}

	@Override
	public byte[] encode() {
		return ContentJson.write("operatorId", operatorId, "recallTime", recallTime,
				"originalObjectName", originalObjectName);
	}

	/** Who recalled the message (its sender). */
	public String getOperatorId() {
		return operatorId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, operatorId);
		dest.writeLong(recallTime);
		ParcelUtils.writeToParcel(dest, originalObjectName);
	}

	public static final Parcelable.Creator<RecallNotificationMessage> CREATOR = new Parcelable.Creator<RecallNotificationMessage>() {
		@Override
		public RecallNotificationMessage createFromParcel(Parcel source) {
			return new RecallNotificationMessage(source);
		}

		@Override
		public RecallNotificationMessage[] newArray(int size) {
			return new RecallNotificationMessage[size];
		}
	};
}
