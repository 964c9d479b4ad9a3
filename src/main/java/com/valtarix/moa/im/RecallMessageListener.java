/*
 * Relays each message recall from RongCloud to ImManager's event bus as a MessageRecalled event
 * carrying the message ID, the recall notification and a true flag.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.message.RecallNotificationMessage;

class RecallMessageListener implements RongIMClient.RecallMessageListener {
	final IMModule manager;
	RecallMessageListener(IMModule manager) {
		this.manager = manager;
	}

	/**
	 *
	 * 消息撤回事件监听
	 *
	 */
	@Override
	public void onMessageRecalled(int messageId, RecallNotificationMessage recallNotificationMessage) {
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.MessageRecalled(messageId, recallNotificationMessage, true));
	}
}
