/*
 * Callback wrapped around a request to clear a conversation's messages. On success it posts
 * MessagesCleared on ImManager's bus, but only when the result is true, and then passes the result
 * to the caller. Errors go only to the caller's callback.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Announces an emptied conversation, then relays the result to the caller's callback, which may be null.
 */
class ClearMessagesCallback extends RongIMClient.ResultCallback<Boolean> {
	final RongIM manager;
	final Conversation.ConversationType conversationType;
	final String targetId;
	final RongIMClient.ResultCallback<Boolean> callback;

	ClearMessagesCallback(RongIM manager, Conversation.ConversationType conversationType, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
		this.manager = manager;
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.callback = callback;
	}

	@Override
	public void onSuccess(Boolean cleared) {
		// Boolean.TRUE.equals also covers null, so a null or false result posts no event.
		if (Boolean.TRUE.equals(cleared)) {
			ImManager.getInstance().getEventBus().post(new ImMessageEvents.MessagesCleared(conversationType, targetId));
		}
		if (callback != null) {
			// Runs after the event, so bus subscribers have already been told when the caller
			// hears back.
			callback.onSuccess(cleared);
		}
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		if (callback != null) {
			// No event is posted on error.
			callback.onError(errorCode);
		}
	}
}
