package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ConversationData;
import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

class NotificationStatusCallback extends RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> {
	final RongContext$1$1 owner;
	final ConversationData conversationKey;

	NotificationStatusCallback(RongContext$1$1 owner, ConversationData conversationKey) {
		this.owner = owner;
		this.conversationKey = conversationKey;
	}

	@Override
	public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
		// The pending request for the owner's key is removed on success and on error alike.
		owner.this$1.mRequests.remove(owner.val$key);
		owner.this$1.put(owner.val$key, conversationNotificationStatus);
		// The cache key comes from the owner's key, while the event's ID and type come from
		// conversationKey.
		owner.this$1.this$0.getEventBus().post(new ImMessageEvents.NotificationStatusChanged(conversationKey.getTargetId(), conversationKey.getConversationType(), conversationNotificationStatus));
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		owner.this$1.mRequests.remove(owner.val$key);
	}
}
