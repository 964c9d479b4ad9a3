/*
 * Keeps one app-wide instance holding the mention listener passed to setMentionListener; each call
 * replaces the previous listener, and passing null clears it.
 */
package com.valtarix.moa.im.mention;

import com.valtarix.moa.im.RongIM;

/**
 * Holds the app's mention listener, as RongIM.setMentionListener hands it on.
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
}
