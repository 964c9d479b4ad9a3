/*
 * Starts the app the way the launcher would and walks the first-run guide to the login screen.
 * launch is shared with the other start tests. It takes the launcher intent from the package
 * manager, checks that it targets SplashActivity and starts it; the caller then follows whichever
 * screen the splash opens.
 */
package com.valtarix.moa.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.SplashActivity;
import com.valtarix.moa.account.AccountMainActivity;
import com.valtarix.moa.appguide.GuideActivity;
import com.valtarix.moa.appguide.GuideStatus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app started fresh: the launcher shows the guide once, then the login screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideStartTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
		return MoaTestEnv.start(SplashActivity.class, launcher);
	}

	@Test
	public void freshStartShowsGuideThenLogin() {
		GuideActivity guide = MoaTestEnv.follow(launch(), GuideActivity.class);
		View finish = guide.findViewById(R.id.btn_finish);
		// On the first page the finish button is hidden.
		assertEquals(View.GONE, finish.getVisibility());

		// the finish button shows on the last of the four pages only
		((ViewPager) guide.findViewById(R.id.pager_guide)).setCurrentItem(3);
		MoaTestEnv.idle();
		assertEquals(View.VISIBLE, finish.getVisibility());
		finish.performClick();

		// Finishing the guide opens the login screen with its password box and submit button
		// showing, and records the guide as shown.
		AccountMainActivity login = MoaTestEnv.follow(guide, AccountMainActivity.class);
		assertEquals("登录", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(login.findViewById(R.id.et_password_inputbox).isShown());
		assertTrue(login.findViewById(R.id.btn_checkphone_submit).isShown());
		assertTrue(GuideStatus.isShown());
	}
}
