/*
 * Marks the guide as seen with nobody logged in and checks that the splash, started through the
 * shared launch helper, opens the login screen.
 */
package com.valtarix.moa.start;

import static org.junit.Assert.assertNotNull;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.account.AccountMainActivity;
import com.valtarix.moa.appguide.GuideStatus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash's third way: the guide seen, nobody logged in: the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@Test
	public void guideSeenAndLoggedOutOpensLogin() {
		GuideStatus.setShown(true);
		assertNotNull(MoaTestEnv.follow(GuideStartTest.launch(), AccountMainActivity.class));
	}
}
