/*
 * Checks that the Me tab shows the user as the stub server holds it and that each entry opens the
 * right screen. The test first renames the user in the server's state, starts the app on the Me
 * tab, waits until the account manager holds the new name, and only then reads the tab's views.
 * Each entry is tapped in turn and the next started activity is compared. The QR-code entry comes
 * last, after the camera permission is granted.
 */
package com.valtarix.moa.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.personal.persiondetail.PersionDetailActivitiy;
import com.valtarix.moa.personal.registcompany.CompanyListActivity;
import com.valtarix.moa.personal.settings.CustomServiceActivity;
import com.valtarix.moa.personal.settings.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	@Test
	public void meTabShowsTheServersUserAndOpensEachEntry() {
		State st = MoaTestEnv.server().state();
		// The server state is changed only while holding its lock, as every access to it in these
		// tests does.
		synchronized (st) {
			st.users.get("10001").name = "张伟明";
		}
		MainActivity main = MeStart.meTab("13800138001");
		View me = MeStart.meView(main);
		MoaTestEnv.waitFor("the user info", () -> "张伟明".equals(AccountInfoManager.INSTANCE.getUserName()));
		assertEquals("张伟明", ((TextView) me.findViewById(R.id.fragment_personal_name_tv)).getText().toString());
		assertEquals("2个", ((TextView) me.findViewById(R.id.fragment_personal_mycompany_tv2)).getText().toString());

		// entries and screens are parallel arrays: the view at index i must open the activity at
		// the same index.
		int[] entries = {R.id.fragment_personal_setting_container, R.id.fragment_personal_feedback_container,
				R.id.fragment_personal_mycompany_container, R.id.main_activity_user_detail};
		Class<?>[] screens = {SettingsActivity.class, CustomServiceActivity.class, CompanyListActivity.class,
				PersionDetailActivitiy.class};
		for (int i = 0; i < entries.length; i++) {
			me.findViewById(entries[i]).performClick();
			MoaTestEnv.idle();
			// getNextStartedActivity consumes the intent, so each round sees only the activity its
			// own tap started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		me.findViewById(R.id.main_activity_header_qrcode).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
