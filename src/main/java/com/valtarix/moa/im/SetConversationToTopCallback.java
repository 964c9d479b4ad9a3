/*
 * Wraps the caller's callback for pinning or unpinning a conversation. It keeps the type, the
 * target id and the requested state, because the SDK result is only a Boolean. On success the
 * event is posted first and the caller is told afterwards; on error only the caller is told.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Announces the new pin state, then relays the result to the caller's callback, which may be null.
 */
class SetConversationToTopCallback extends RongIMClient.ResultCallback<Boolean> {
	final RongIM manager;
	final RongIMClient.ResultCallback<Boolean> callback;
	final Conversation.ConversationType conversationType;
	final String targetId;
	final boolean isTop;

	SetConversationToTopCallback(RongIM manager, RongIMClient.ResultCallback<Boolean> callback, Conversation.ConversationType conversationType, String targetId, boolean isTop) {
		this.manager = manager;
		this.callback = callback;
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.isTop = isTop;
	}

	@Override
	public void onSuccess(Boolean done) {
		// Posted for any successful result, whether TRUE, FALSE or null, and it always carries the
		// requested isTop.
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.ConversationTopChanged(conversationType, targetId, isTop));
		if (callback != null) {
			callback.onSuccess(done);
		}
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		if (callback != null) {
			callback.onError(errorCode);
		}
	}
}
