/*
 * Runnable posted by RongContext$1 for one conversation key. It parses the key into conversation
 * data and asks RongIM for that conversation's notification status, with
 * NotificationStatusCallback receiving the result. A key that does not parse gives null, and then
 * no request is made.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ConversationData;

class RongContext$1$1 implements Runnable {
	final RongContext$1 this$1;
	final String val$key;

	RongContext$1$1(RongContext$1 owner, String key) {
		this$1 = owner;
		val$key = key;
	}

	@Override
	public void run() {
		ConversationData data = ConversationData.fromKey(val$key);
		if (data != null) {
			RongIM.getInstance().getConversationNotificationStatus(data.getConversationType(),
					data.getTargetId(), new NotificationStatusCallback(this, data));
		}
	}
}
