/*
 * Test helpers that find RecyclerView rows by the text they show. Every reader first waits for
 * pending work, then lays the list out in a fixed 480 by 4000 px window, so rows a real screen
 * would scroll away are still bound as children. scrollTo instead uses a 400 px window for tests
 * that need scrolling. Clicks also wait afterwards, so the screen is settled before the next
 * assertion.
 */
package com.valtarix.moa.contact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * What the contact job tests share: finding the rows of a list by the texts they show.
 */
final class ContactScreens {

	private ContactScreens() {
	}

	/** The list's rows after a layout pass, each as the texts of its visible text views. */
	static List<String> rows(RecyclerView list) {
		layout(list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts(list.getChildAt(i)));
		}
		return rows;
	}

	/** The row of the list that shows the text. */
	static View row(RecyclerView list, String text) {
		layout(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// The check uses contains, not equals, so a row that shows more texts, such as a
			// department with its head count, is found by its name alone. The first such row wins.
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// The message lists every row's text, so a failing test shows what was on screen.
		throw new AssertionError("no row shows " + text + " in " + rows(list));
	}

	/** Scrolls the list, in a window 400 px high, until the row at the position is the last one shown. */
	static void scrollTo(RecyclerView list, int position) {
		// Scrolling is requested before the measure and layout, so the pass places the target row
		// at the bottom of the 400 px window.
		list.scrollToPosition(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 400);
		MoaTestEnv.idle();
	}

	static void click(View v) {
		v.performClick();
		MoaTestEnv.idle();
	}

	/**
	 * Waiting comes before measuring so that data posted to the adapter is in place when the
	 * children are laid out.
	 */
	private static void layout(RecyclerView list) {
		MoaTestEnv.idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
	}

	private static String texts(View v) {
		// Hidden views and everything under them give no text, so a GONE button label never shows
		// up in a row text.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (!t.isEmpty()) {
					// Non-empty texts are joined with one space in child order; a header text and
					// a name give "header name".
					b.append(b.length() > 0 ? " " : "").append(t);
				}
			}
		}
		return b.toString();
	}
}
