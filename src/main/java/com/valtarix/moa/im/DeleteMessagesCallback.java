/*
 * Callback wrapped around a request to delete messages. On any success it posts MessagesDeleted
 * with the requested ids on ImManager's bus, then passes the result to the caller. Errors go only
 * to the caller's callback.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;

/**
 * Announces the deleted message ids, then relays the result to the caller's callback, which may be null.
 */
class DeleteMessagesCallback extends RongIMClient.ResultCallback<Boolean> {
	final RongIM manager;
	/**
	 * The ids as requested; the event reports these, not ids confirmed by the reply.
	 */
	final int[] messageIds;
	final RongIMClient.ResultCallback<Boolean> callback;

	DeleteMessagesCallback(RongIM manager, int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
		this.manager = manager;
		this.messageIds = messageIds;
		this.callback = callback;
	}

	@Override
	public void onSuccess(Boolean done) {
		// Posted whatever done holds, including false or null.
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.MessagesDeleted(messageIds));
		if (callback != null) {
			callback.onSuccess(done);
		}
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		// No event is posted on error.
		if (callback != null) {
			callback.onError(errorCode);
		}
	}
}
