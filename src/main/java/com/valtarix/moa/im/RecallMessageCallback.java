/*
 * Result callback for recalling a message the user sent. It keeps the original Message, so on
 * success the MessageRecalled event names that message's local id together with the recall notice
 * the server returned. A failure is only logged and posts nothing, so listeners see no change.
 */
package com.valtarix.moa.im;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;

/**
 * A recall of the user's own message: on success the message is announced as recalled, as a
 * recall by the peer is.
 */
class RecallMessageCallback extends RongIMClient.ResultCallback<RecallNotificationMessage> {
	final RongIM manager;
	final Message message;

	RecallMessageCallback(RongIM manager, Message message) {
		this.manager = manager;
		this.message = message;
	}

	@Override
	public void onSuccess(RecallNotificationMessage recallNotificationMessage) {
		ImManager.getInstance().getEventBus().post(new ImMessageEvents.MessageRecalled(message.getMessageId(), recallNotificationMessage, true));
	}

	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		QLog.e("MOA_IMModule", "recallMessage -- onError: " + errorCode);
	}
}
