// Stand-in for the IM SDK (io.rong.*): the typing-status switch.
package io.rong.imlib.TypingMessage;

import android.content.Context;

import io.rong.imlib.RongIMClient;

public class TypingMessageManager {
	private static final TypingMessageManager INSTANCE = new TypingMessageManager();

	public static TypingMessageManager getInstance() {
		return INSTANCE;
	}

	/** True when the app's boolean resource rc_typing_status is true; false without it or before init. */
	public boolean isShowMessageTyping() {
		Context context = RongIMClient.getContext();
		if (context == null) {
			return false;
		}
		int id = context.getResources().getIdentifier("rc_typing_status", "bool", context.getPackageName());
		return id != 0 && context.getResources().getBoolean(id);
	}
}
