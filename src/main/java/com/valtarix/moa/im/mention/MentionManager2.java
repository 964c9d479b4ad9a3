package com.valtarix.moa.im.mention;

import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.data.ConversationInfo;

import io.rong.imlib.model.Conversation;

/**
 * Watches what is typed in a group chat: an '@' just typed is handed, with the input text and the
 * group, to the app's mention listener, which lets the user pick the member to mention.
 */
public class MentionManager2 {
	private static final MentionManager2 instance = new MentionManager2();
	private RongIM.MentionListener mentionListener;

	private MentionManager2() {
	}

	public static MentionManager2 getInstance() {
		return instance;
	}

	public void setMentionListener(RongIM.MentionListener listener) {
		mentionListener = listener;
	}

	/**
	 * To be called from the input's TextWatcher.onTextChanged: count characters at start replaced
	 * before characters of text.
	 */
	public void onTextChanged(Conversation.ConversationType type, String targetId, CharSequence text, int start, int before, int count) {
		if (mentionListener != null && type == Conversation.ConversationType.GROUP && count == 1 && text.charAt(start) == '@') {
			mentionListener.onMentionInput(text.toString(), ConversationInfo.obtain(type, targetId));
		}
	}
}
