/*
 * Helpers the workflow tests call to reach the work tab, find a company's page in its pager, get a
 * laid-out list row, read a text view, scroll a list, follow a click to the next activity, and
 * build ordered maps for stub server data. Each helper calls MoaTestEnv.idle before it reads
 * views, so queued UI work has run first.
 */
package com.valtarix.moa.workflow;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the workflow tests share: reading and touching the rows of a list.
 */
public final class WorkScreens {

	private WorkScreens() {
	}

	/** Opens the work tab and returns its pager of companies. */
	public static ViewPager workTab(MainActivity main) {
		// The work tab's fragment is searched for only after this click and the idle.
		main.findViewById(R.id.main_activity_workflow_rl).performClick();
		MoaTestEnv.idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof WorkflowFragment) {
				return (ViewPager) f.getView().findViewById(R.id.viewpager_workflow_content);
			}
		}
		throw new AssertionError("no work tab");
	}

	/** The page of the company. */
	public static View page(ViewPager pager, String companyId) {
		MoaTestEnv.idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page carries its company id as its tag. Only pages the pager currently holds as
			// children are searched.
			if (companyId.equals(pager.getChildAt(i).getTag())) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page of " + companyId);
	}

	/** The row at the adapter position, scrolled into view and laid out by the window. */
	public static View row(RecyclerView list, int position) {
		MoaTestEnv.idle();
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
		// A row outside the window has no holder until the list is scrolled to it and laid out
		// again.
		if (holder == null) {
			list.scrollToPosition(position);
			MoaTestEnv.idle();
			holder = list.findViewHolderForAdapterPosition(position);
		}
		assertNotNull("no row " + position, holder);
		return holder.itemView;
	}

	public static String text(View row, int id) {
		View v = row.findViewById(id);
		assertNotNull("no view " + id, v);
		return ((TextView) v).getText().toString();
	}

	/** Scrolls the list to its last row, as a user's fling does; the list's scroll listener then runs. */
	public static void scrollToEnd(RecyclerView list) {
		// Scrolling to the last adapter position is what lets the screen's load-more check run.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		MoaTestEnv.idle();
	}

	/** Clicks the view and starts the activity the click started. */
	public static Activity open(Activity from, View clicked) {
		clicked.performClick();
		MoaTestEnv.idle();
		// Idles first, so the activity the click started is queued before it is followed.
		return MoaTestEnv.follow(from);
	}

	public static Map<String, Object> item(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Arguments alternate key and value, so the count must be even. LinkedHashMap keeps the
		// keys in the order given.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}
}
