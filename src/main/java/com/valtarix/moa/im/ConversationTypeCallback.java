/*
 * Adapts a filtered unread-count callback from NotificationHelper to a RongIM.UnreadCountListener,
 * passing on each count unchanged.
 */
package com.valtarix.moa.im;

import com.valtarix.moa.im.data.ConversationTypeFilter;
import com.valtarix.moa.im.notification.NotificationHelper;

class ConversationTypeCallback extends NotificationHelper.FilteredCallback {
	final RongIM outer;
	final RongIM.UnreadCountListener callback;

	ConversationTypeCallback(RongIM outer, final ConversationTypeFilter filter, final RongIM.UnreadCountListener listener) {
		// The filter goes to the base class; this class only forwards results.
		super(filter);
		this.outer = outer;
		this.callback = listener;
	}

	@Override
	public void onResult(int i) {
		callback.onUnreadCountChanged(i);
	}
}
