/*
 * Helpers shared by the chat tests. They open the main screen or a chat the way the app does, and
 * file messages from other users into RongStore in the order they are sent. They also read the
 * screen as strings: the visible, non-empty TextView texts under a view, depth-first, joined with
 * "|". choose finds a text in the latest dialog and clicks its nearest clickable ancestor.
 */
package com.valtarix.moa.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.moa.MOAInitActivity;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.im.ui.ConversationActivity;
import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.RongStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the chat tests share: a user logged in with the IM set up, chats opened as the app opens them, and the texts on screen. */
final class ChatScreens {
	/**
	 * Sent time of the message receive filed last, so the next one waits for the clock to move
	 * past it.
	 */
	private static long lastSent;

	private ChatScreens() {
	}

	/**
	 * The main screen of a logged-in user as the app's start joins it: with no remote-control data
	 * yet MainActivity opens MOAInitActivity, which pulls it and opens the main screen again.
	 */
	static MainActivity main(String phone) {
		MainActivity main = MoaTestEnv.startMain(phone);
		// the main screen's delayed start tasks (the unread counter among them)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	/** Opens the chat through RongIMHelper.openConversation, as the app's screens do. */
	static ConversationActivity chat(Conversation.ConversationType type, String targetId, String title) {
		// A bare activity acts as the caller; follow then picks up the activity that
		// openConversation started from it.
		Activity from = Robolectric.setupActivity(Activity.class);
		RongIMHelper.openConversation(from, type, targetId, title);
		return (ConversationActivity) MoaTestEnv.follow(from);
	}

	/** Files a message as another user sent it, after the one before (the IM store stamps messages with the wall clock). */
	static Message receive(String from, Conversation.ConversationType type, String targetId, MessageContent content) {
		// Waits until the wall clock passes the last sent time, so two messages never share a
		// stamp and keep their order: with last at 1000 the loop runs until 1001.
		for (long last = lastSent; System.currentTimeMillis() <= last; ) {
			// a millisecond at most
		}
		Message message = RongStore.send(from, type, targetId, content);
		lastSent = message.getSentTime();
		MoaTestEnv.idle();
		return message;
	}

	/** A layout pass over the view at the screen's size. */
	static void layout(View root) {
		int width = root.getResources().getDisplayMetrics().widthPixels;
		int height = root.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
	}

	/** The rows a list shows (after a layout pass), each as the texts of its visible text views. */
	static List<String> rows(ListView list) {
		// A fixed 1080 by 1800 size. Every adapter position is then built with getView, not only
		// those on screen, so rows beyond that height are included.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1800);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** The conversation rows of a conversation list, without its header. */
	static List<String> conversations(ListView list) {
		List<String> rows = rows(list);
		// Header views come first in the adapter, so skipping getHeaderViewsCount rows drops them.
		return rows.subList(list.getHeaderViewsCount(), rows.size());
	}

	/** The texts of the visible text views under v, joined with "|". */
	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		// A view that is not visible hides its whole subtree, texts included.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// The "|" goes only between texts, never before the first.
			out.append(out.length() > 0 ? "|" : "").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The visible view under root showing exactly this text, or null. */
	static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares with the displayed CharSequence whether it is a String or spanned
		// text.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the row of the dialog shown last (an action sheet or a prompt) that shows the text. */
	static void choose(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View v = find(dialog.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in the dialog");
		}
		// The label that matched rarely handles clicks itself, so the loop climbs to the nearest
		// ancestor with a listener, such as the sheet's row.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		MoaTestEnv.idle();
	}
}
