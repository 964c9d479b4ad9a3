package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Forwards each read-status sync callback from RongCloud to ImManager's event bus as a
 * SyncReadStatusEvent naming the conversation type and target ID.
 */
class SyncReadStatusListener implements RongIMClient.SyncConversationReadStatusListener {
	final IMModule manager;

	SyncReadStatusListener(IMModule manager) {
		this.manager = manager;
	}

	/**
	 * 多端设备同时登录或多端采用SDK同步已读状态时, 当有其他端消息阅读, 需要同步该会话的消息阅读状态时回调
	 */
	@Override
	public void onSyncConversationReadStatus(Conversation.ConversationType type, String targetId) {
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.SyncReadStatusEvent(type, targetId));
	}
}
