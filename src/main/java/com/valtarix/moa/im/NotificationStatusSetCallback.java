/*
 * Completes a request to set a conversation's notification status. On success it posts a change
 * event, stores the returned status in ImManager and then notifies the caller's callback. On error
 * it only forwards the error code. The caller's callback may be null, in which case nothing is
 * forwarded.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ConversationData;
import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class NotificationStatusSetCallback extends RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> {
	final RongIM manager;
	final RongIMClient.ResultCallback callback;
	final String conversationId;
	final Conversation.ConversationType conversationType;
	final Conversation.ConversationNotificationStatus notificationStatus;

	NotificationStatusSetCallback(RongIM manager, RongIMClient.ResultCallback callback, String conversationId, Conversation.ConversationType conversationType, Conversation.ConversationNotificationStatus notificationStatus) {
		this.manager = manager;
		this.callback = callback;
		this.conversationId = conversationId;
		this.conversationType = conversationType;
		this.notificationStatus = notificationStatus;
	}

	@Override
	public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
		handleStatus(conversationNotificationStatus);
	}

	public void handleStatus(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
		// The event is built from the conversation ID, type and status fixed at construction,
		// while the next line stores the status passed into this method.
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.NotificationStatusChanged(conversationId, conversationType, notificationStatus));
		ImManager.getInstance().updateNotificationStatus(ConversationData.of(conversationId, conversationType), conversationNotificationStatus);
		if (callback != null) {
			callback.onSuccess(conversationNotificationStatus);
		}
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		if (callback != null) {
			callback.onError(errorCode);
		}
	}
}
