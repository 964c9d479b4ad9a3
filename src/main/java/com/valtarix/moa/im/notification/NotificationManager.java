/*
 * Decides whether a received message gets a system notification and builds its title and text.
 * showNotification skips all but the last message of a batch and the open conversation, then
 * checks the cached mute status; when nothing is cached it asks the IM server and
 * MutedStatusCallback resumes the same path. notifyMessage applies the quiet hours from the user's
 * settings, builds title and text from cached user and group info, and hands the result to
 * PushNotificationHelper.
 */
package com.valtarix.moa.im.notification;

import android.text.TextUtils;

import com.valtarix.moa.contact.userinfo.MGroupInfo;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.PushNotificationHelper;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.utils.HashUtils;
import com.valtarix.moa.personal.NotificationSettingManager;
import com.valtarix.moa.personal.data.NotificaitonSettingData;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.push.notification.PushNotificationMessage;

import java.util.Calendar;

/**
 * Notifies the user of a received message, unless its conversation is open on screen, the
 * conversation is muted (do not disturb), or it falls in the user's quiet hours. The new-message
 * switch is applied by PushNotificationHelper.
 */
public class NotificationManager {
	private static final NotificationManager instance = new NotificationManager();

	private NotificationManager() {
	}

	public static NotificationManager getInstance() {
		return instance;
	}

	/**
	 * A batch of received messages (left counts those still to come) gives one notification, for
	 * its last message.
	 */
	public void showNotification(ImManager context, Message message, int left) {
		// Example: a batch of three arrives with left 2, 1 and 0; only the call with left 0 goes
		// on.
		if (left > 0 || HashUtils.isConversationMatch(message.getTargetId(), message.getConversationType())) {
			return;
		}
		// The cached status answers at once; null means none is cached for this conversation.
		Conversation.ConversationNotificationStatus status = context.getNotificationStatus(message.getConversationType(), message.getTargetId());
		if (status == null) {
			// Not cached yet (muted before this run, or elsewhere): the IM server decides.
			RongIM.getInstance().getConversationNotificationStatus(message.getConversationType(), message.getTargetId(),
					new MutedStatusCallback(context, message));
			return;
		}
		// Any status other than DO_NOT_DISTURB notifies.
		if (status != Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
			notifyMessage(context, message);
		}
	}

	/** Notifies unless the quiet hours hold. */
	void notifyMessage(ImManager context, Message message) {
		NotificaitonSettingData settings = NotificationSettingManager.getInstance(context).getSettings();
		// Without settings there are no quiet hours and, below, the full detail is shown.
		if (settings != null && settings.isOpenDisturbModel && isQuietTime(settings.unDisturbStartTime, settings.unDisturbEndTime)) {
			return;
		}
		MUserInfo sender = UserInfoManager.getInstance().getUserInfo(message.getSenderUserId(), false);
		// Falls back to the raw sender id when no cached user info or no name is found.
		String senderName = sender == null || TextUtils.isEmpty(sender.mUserName) ? message.getSenderUserId() : sender.mUserName;
		String title = senderName;
		// A group titles the notification with the group's name, or its id when none is known; a
		// private chat keeps the sender's name as title.
		if (message.getConversationType() == Conversation.ConversationType.GROUP) {
			MGroupInfo group = UserInfoManager.getInstance().getGroupInfo(message.getTargetId(), false);
			title = group == null || TextUtils.isEmpty(group.mGroupName) ? message.getTargetId() : group.mGroupName;
		}
		CharSequence summary = context.getSummary(message.getContent());
		String content;
		// Detail turned off, or no summary for this kind of content, gives a fixed generic text
		// instead of the content.
		if ((settings != null && !settings.isShowNotificationDetail) || TextUtils.isEmpty(summary)) {
			content = "你收到了一条新消息";
		} else if (message.getConversationType() == Conversation.ConversationType.GROUP) {
			// In a group the sender is named before the text: sender A and summary hello give
			// A:hello.
			content = senderName + ":" + summary;
		} else {
			content = summary.toString();
		}
		PushNotificationHelper.showPushNotification(context,
				new PushNotificationMessage(message.getConversationType(), message.getTargetId(), title, content));
	}

	/** The server's notification status of a conversation not cached yet: notifies unless it is muted. */
	private class MutedStatusCallback extends RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> {
		final ImManager context;
		final Message message;

		MutedStatusCallback(ImManager context, Message message) {
			this.context = context;
			this.message = message;
		}

		@Override
		public void onSuccess(Conversation.ConversationNotificationStatus status) {
			if (status != Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
				notifyMessage(context, message);
			}
		}

		@Override
		public void onError(RongIMClient.ErrorCode errorCode) {
			// When the server can't be asked, the message is notified rather than dropped.
			notifyMessage(context, message);
		}
	}

	/**
	 * Whether now lies in the quiet hours from start to end (minutes of the day); an end not after
	 * the start means the next day, and equal times mean no quiet hours.
	 */
	static boolean isQuietTime(int start, int end) {
		Calendar now = Calendar.getInstance();
		// Minutes since midnight: 22:30 gives 1350.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Example: start 1320 and end 480 cross midnight, so minutes 1350 and 60 are quiet and 600
		// is not; start 540 and end 1080 are quiet from 540 up to 1079; start equal to end returns
		// false for every minute.
		return start < end ? minute >= start && minute < end : start > end && (minute >= start || minute < end);
	}
}
