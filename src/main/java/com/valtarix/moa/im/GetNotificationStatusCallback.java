/*
 * Callback wrapped around a request for a conversation's notification status. On success it stores
 * the status in ImManager under a key built from the target id and type, then passes it to the
 * caller. Errors go only to the caller's callback and leave the cache as it was.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ConversationData;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Keeps the status read from the server in ImManager's cache, then relays it to the caller's
 * callback, which may be null.
 */
class GetNotificationStatusCallback extends RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> {
	final RongIM manager;
	final String targetId;
	final Conversation.ConversationType conversationType;
	final RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback;

	GetNotificationStatusCallback(RongIM manager, String targetId, Conversation.ConversationType conversationType, RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		this.manager = manager;
		this.targetId = targetId;
		this.conversationType = conversationType;
		this.callback = callback;
	}

	@Override
	public void onSuccess(Conversation.ConversationNotificationStatus status) {
		// Stored before the caller is called, so the caller can read the new status from ImManager
		// at once.
		ImManager.getInstance().updateNotificationStatus(ConversationData.of(targetId, conversationType), status);
		if (callback != null) {
			callback.onSuccess(status);
		}
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		// The cache is not touched on error, so any status stored earlier stays.
		if (callback != null) {
			callback.onError(errorCode);
		}
	}
}
