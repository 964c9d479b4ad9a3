/*
 * Wraps the caller's callback for removing a conversation and keeps the type and target id,
 * because the SDK result carries only a Boolean. On success the event is posted before the caller
 * is told, while onError only relays the error.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Announces a removed conversation, then relays the result to the caller's callback, which may be null.
 */
class RemoveConversationCallback extends RongIMClient.ResultCallback<Boolean> {
	final RongIM manager;
	final RongIMClient.ResultCallback<Boolean> callback;
	final Conversation.ConversationType conversationType;
	final String targetId;

	RemoveConversationCallback(RongIM manager, RongIMClient.ResultCallback<Boolean> callback, Conversation.ConversationType conversationType, String targetId) {
		this.manager = manager;
		this.callback = callback;
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	@Override
	public void onSuccess(Boolean removed) {
		// A FALSE or null result still reaches the caller, but no event is posted for it.
		if (Boolean.TRUE.equals(removed)) {
			ImManager.getInstance().getEventBus().post(new ImMessageEvents.ConversationRemoved(conversationType, targetId));
		}
		if (callback != null) {
			callback.onSuccess(removed);
		}
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		if (callback != null) {
			callback.onError(errorCode);
		}
	}
}
