/*
 * Relays RongCloud read-receipt callbacks to ImManager's event bus, with one event type per
 * callback. Each event is built from the callback's arguments with no other processing.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.HashMap;

class ReadReceiptListener implements RongIMClient.ReadReceiptListener {
	final IMModule manager;
	ReadReceiptListener(IMModule manager) {
		this.manager = manager;
	}

	/**
	 * 收到消息的已读回执时，回调此方法
	 */
	@Override
	public void onReadReceiptReceived(Message message) {
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.ReadReceiptReceived(message));
	}

	/**
	 *
	 * 消息接收方，收到消息的已读回执请求，回调此方法
	 *
	 */
	@Override
	public void onMessageReceiptRequest(Conversation.ConversationType conversationType, String targetId, String messageUid) {
		// Receiver side: the request names the message by conversation type, target ID and message
		// UID.
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.MessageReceiptRequest(conversationType, targetId, messageUid));
	}

	/**
	 *
	 * 消息发送方，收到消息的已读回执事件，回调此方法
	 *
	 */
	@Override
	public void onMessageReceiptResponse(Conversation.ConversationType conversationType, String targetId, String messageUid, HashMap<String, Long> hashMap) {
		// Sender side: the map supplied by the SDK is handed to the event as it is.
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.MessageReceiptResponse(conversationType, targetId, messageUid, hashMap));
	}
}
