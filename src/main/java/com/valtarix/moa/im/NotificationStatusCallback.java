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
		// The pending request for owner.key is removed on success and on error alike.
		owner.statusCache.mRequests.remove(owner.key);
		owner.statusCache.put(owner.key, conversationNotificationStatus);
		// The cache key comes from owner.key, while the event's ID and type come from
		// conversationKey and its status from owner.statusCache.
		owner.statusCache.imManager.getEventBus().post(new ImMessageEvents.NotificationStatusChanged(conversationKey.getTargetId(), conversationKey.getConversationType(), owner.statusCache.notificationStatus));
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		owner.statusCache.mRequests.remove(owner.key);
	}
}
