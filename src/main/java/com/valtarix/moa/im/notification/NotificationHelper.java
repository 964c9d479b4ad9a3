package com.valtarix.moa.im.notification;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.im.data.ConversationTypeFilter;
import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unread counter: each registered callback gets the unread total of its conversation types at
 * once, and again whenever a message of those types arrives or messages are read, deleted or
 * recalled, and on each connect.
 */
public class NotificationHelper {
	private final List<FilteredCallback> callbacks = new CopyOnWriteArrayList<>();

	/**
	 * A receiver of unread totals for the conversation types its filter lets through.
	 */
	public static abstract class FilteredCallback {
		private final ConversationTypeFilter filter;

		public FilteredCallback(ConversationTypeFilter filter) {
			this.filter = filter;
		}

		public ConversationTypeFilter getFilter() {
			return filter;
		}

		public abstract void onResult(int unreadCount);
	}

	public NotificationHelper(EventBus bus) {
		bus.register(this);
	}

	public void getConversationList(FilteredCallback callback) {
		callbacks.add(callback);
		count(callback);
	}

	private void count(final FilteredCallback callback) {
		List<Conversation.ConversationType> types = callback.getFilter().getConversationTypes();
		RongIMClient.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
			@Override
			public void onSuccess(Integer count) {
				callback.onResult(count);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				QLog.e("MOA_IMModule", "getUnreadCount -- onError: " + errorCode);
			}
		}, types.toArray(new Conversation.ConversationType[types.size()]));
	}

	private void countAll() {
		for (FilteredCallback callback : callbacks) {
			count(callback);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ImMessageEvents.ConversationEntry entry) {
		for (FilteredCallback callback : callbacks) {
			if (callback.getFilter().accepts(entry.getMessage())) {
				count(callback);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ImMessageEvents.LoginEvent event) {
		if (event.isSuccess()) {
			countAll();
		}
	}

	/** A conversation was read here or elsewhere, emptied or removed. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ImMessageEvents.ConversationEvent event) {
		if (event instanceof ImMessageEvents.UnreadCleared || event instanceof ImMessageEvents.SyncReadStatusEvent
				|| event instanceof ImMessageEvents.MessagesCleared || event instanceof ImMessageEvents.ConversationRemoved) {
			countAll();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ImMessageEvents.MessagesDeleted event) {
		countAll();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ImMessageEvents.MessageRecalled event) {
		countAll();
	}
}
