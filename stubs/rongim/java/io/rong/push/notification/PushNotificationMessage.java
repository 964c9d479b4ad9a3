// Stand-in for the IM SDK (io.rong.*): a push notification about a conversation.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.Conversation;

public class PushNotificationMessage implements Parcelable {
	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private final String pushTitle;
	private final String pushContent;

	public PushNotificationMessage(Conversation.ConversationType conversationType, String targetId, String pushTitle,
			String pushContent) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.pushTitle = pushTitle;
		this.pushContent = pushContent;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public String getPushContent() {
		return pushContent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(conversationType == null ? null : conversationType.name());
		dest.writeString(targetId);
		dest.writeString(pushTitle);
		dest.writeString(pushContent);
	}

	public static final Parcelable.Creator<PushNotificationMessage> CREATOR = new Parcelable.Creator<PushNotificationMessage>() {
		@Override
		public PushNotificationMessage createFromParcel(Parcel in) {
			String type = in.readString();
			return new PushNotificationMessage(type == null ? null : Conversation.ConversationType.valueOf(type),
					in.readString(), in.readString(), in.readString());
		}

		@Override
		public PushNotificationMessage[] newArray(int size) {
			return new PushNotificationMessage[size];
		}
	};
}
