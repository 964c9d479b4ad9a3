/*
 * Checks the profile screen against the stub server. The test waits for the three company rows,
 * lays the list out tall enough to hold them as children, and reads the second row. It then
 * changes the gender through the chooser screen. The chooser saves to the server and finishes with
 * RESULT_OK. The test hands that result back to the profile itself through the shadow and checks
 * that both the profile and the account manager show the new value.
 */
package com.valtarix.moa.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.personal.persiondetail.ChooseGenderActivity;
import com.valtarix.moa.personal.persiondetail.PersionDetailActivitiy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	@Test
	public void profileShowsTheCompaniesAndSavesTheGenderOnTheServer() {
		MoaTestEnv.login("13800138001");
		PersionDetailActivitiy detail = MoaTestEnv.start(PersionDetailActivitiy.class, new Intent());
		final ListView list = (ListView) detail.findViewById(R.id.lv_company_arr);
		// The rows arrive from the server after the screen starts, so the adapter count is polled.
		MoaTestEnv.waitFor("the user info", () -> list.getAdapter().getCount() == 3);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		View company = list.getChildAt(1);
		assertEquals("华信科技", ((TextView) company.findViewById(R.id.tv_company_name)).getText().toString());
		assertEquals("13800138001", ((TextView) company.findViewById(R.id.tv_company_user_phone)).getText().toString());
		TextView gender = (TextView) detail.findViewById(R.id.tv_gender);
		assertEquals("男", gender.getText().toString());

		detail.findViewById(R.id.ll_gender).performClick();
		// Peeking leaves the intent in place for follow() and keeps it, so the same request can be
		// answered with receiveResult later.
		Intent choose = shadowOf(detail).peekNextStartedActivity();
		final ChooseGenderActivity chooser = (ChooseGenderActivity) MoaTestEnv.follow(detail);
		// Picking the girl row shows its check mark and hides the boy row's.
		chooser.findViewById(R.id.ll_girl).performClick();
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.iv_girl).getVisibility());
		assertEquals(View.GONE, chooser.findViewById(R.id.iv_boy).getVisibility());
		chooser.getBtn_right_text().performClick();
		// The chooser's finishing is taken as the sign that the save has completed.
		MoaTestEnv.waitFor("the gender save", chooser::isFinishing);

		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// The server's user record now holds 2, the value sent for the girl row.
			assertEquals(2, st.users.get("10001").sex);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, null);
		assertEquals("女", gender.getText().toString());
		assertEquals(2, AccountInfoManager.INSTANCE.getUserGender());
	}
}
