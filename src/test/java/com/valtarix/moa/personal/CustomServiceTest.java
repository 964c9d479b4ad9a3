/*
 * Checks the customer-service screen for a logged-in user. It waits until the common-problems list
 * holds the five entries from the stub server, lays the list out so its rows exist as child views,
 * then checks the first row's title and that tapping the second row opens the in-app browser on
 * the server's question page.
 */
package com.valtarix.moa.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.personal.settings.CustomServiceActivity;
import com.valtarix.moa.webview.CustomBrowserActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomServiceTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	@Test
	public void commonProblemsComeFromTheServerAndOpenTheirAnswers() {
		MoaTestEnv.login("13800138002");
		CustomServiceActivity screen = MoaTestEnv.start(CustomServiceActivity.class, new Intent());
		final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview_common_problems);
		// The list is filled after the screen starts, so the test polls the adapter count instead
		// of reading it at once.
		MoaTestEnv.waitFor("the common problems", () -> list.getAdapter().getItemCount() == 5);
		// A RecyclerView creates no child views until it is measured and laid out; 480×800 leaves
		// room for the rows read below.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		assertEquals("忘记登录密码怎么办？",
				((TextView) list.getChildAt(0).findViewById(R.id.common_problems_name_tv)).getText().toString());
		list.getChildAt(1).performClick();
		Intent answer = shadowOf(screen).getNextStartedActivity();
		assertEquals(CustomBrowserActivity.class.getName(), answer.getComponent().getClassName());
		// The expected URL is built on the stub server's own base URL, so the answer page comes
		// from the same server.
		assertEquals(MoaTestEnv.server().url() + "/web/question?id=1", answer.getStringExtra("url"));
	}
}
