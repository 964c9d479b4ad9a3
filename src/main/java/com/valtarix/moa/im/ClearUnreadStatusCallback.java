/*
 * Callback wrapped around a request to mark a conversation read. On any success it posts
 * UnreadCleared for the type and target on ImManager's bus, then passes the result to the caller.
 * Errors go only to the caller's callback, with no event.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Announces that a conversation was read, so unread counts are taken again, then relays the result
 * to the caller's callback, which may be null.
 */
class ClearUnreadStatusCallback extends RongIMClient.ResultCallback<Boolean> {
	final RongIM manager;
	final RongIMClient.ResultCallback<Boolean> callback;
	final Conversation.ConversationType conversationType;
	final String targetId;

	ClearUnreadStatusCallback(RongIM manager, RongIMClient.ResultCallback<Boolean> callback, Conversation.ConversationType conversationType, String targetId) {
		this.manager = manager;
		this.callback = callback;
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	@Override
	public void onSuccess(Boolean done) {
		// Posted whatever done holds, including false or null.
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.UnreadCleared(conversationType, targetId));
		if (callback != null) {
			// Runs after the event, so subscribers hear of it before the caller does.
			callback.onSuccess(done);
		}
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		if (callback != null) {
			// No event is posted on error, so nothing reloads unread counts.
			callback.onError(errorCode);
		}
	}
}
