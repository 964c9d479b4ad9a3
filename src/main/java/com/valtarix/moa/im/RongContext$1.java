/*
 * A map from conversation key to notification status that also starts a background request for a
 * key's status. obtainValue posts that request to the owning ImManager's handler at most once per
 * key.
 */
package com.valtarix.moa.im;

import android.text.TextUtils;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Vector;

class RongContext$1 extends HashMap<String, Conversation.ConversationNotificationStatus> {
	final ImManager this$0;
	/**
	 * Keys already requested; additionally locked below, so two callers cannot both pass the
	 * contains check for the same key.
	 */
	Vector<String> mRequests = new Vector();
	Conversation.ConversationNotificationStatus notificationStatus = null;

	RongContext$1(ImManager manager) {
		this.this$0 = manager;
	}

	/**
	 * Returns the notificationStatus field, not the map entry, after scheduling the first request
	 * for a key; it returns null for an empty key or one already requested.
	 */
	public Conversation.ConversationNotificationStatus obtainValue(String key) {
		Conversation.ConversationNotificationStatus result = null;
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		// each key is requested from the server only once
		synchronized (mRequests) {
			if (mRequests.contains(key)) {
				return result;
			}
			mRequests.add(key);
		}
		// The lookup runs later on the manager's handler, so this call never waits for the server.
		this.this$0.handler.post(new RongContext$1$1(this, key));
		return notificationStatus;
	}
}
