/*
 * Checks the forgotten-password flow from end to end. A code is asked for a seeded phone and a new
 * password is set with it. The user is then logged in and MainActivity opens, and after logging
 * out the old password is refused. After the test the screens close, the user logs out and the
 * task scheduler is released.
 */
package com.valtarix.moa.account;

import static com.valtarix.moa.account.AccountScreens.click;
import static com.valtarix.moa.account.AccountScreens.prompt;
import static com.valtarix.moa.account.AccountScreens.type;
import static com.valtarix.moa.account.AccountScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {

	private static final String STEP = "UserResetPwdFragment";

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	/** Logs out, and drops the countdown's timer, whose ticks Robolectric's next test would not see. */
	@After
	public void logout() {
		AccountScreens.closeAll();
		AccountInfoManager.INSTANCE.logout();
		OBTaskScheduler.dealloc_shared();
	}

	@Test
	public void resetsPasswordWithCodeThenLoggedInAndOldPasswordFails() {
		AccountMainActivity screen = AccountScreens.openLogin();
		// The reset step opens from the password step's forgotten-password button.
		click(screen, "UserPwdLoginFragment", R.id.btn_forget_password);
		type(screen, STEP, R.id.et_phonenumber_inputbox, "13800138004");
		click(screen, STEP, R.id.btn_vertifycode_acquire);
		TextView getCode = view(screen, STEP, R.id.btn_vertifycode_acquire);
		// The countdown showing 60s is the sign that the code request was accepted.
		MoaTestEnv.waitFor("code sent", () -> "60s".equals(getCode.getText().toString()));
		// Uses the code the server recorded for this phone.
		type(screen, STEP, R.id.et_vertifycode_inputbox, MoaTestEnv.server().lastCode("13800138004"));
		type(screen, STEP, R.id.et_password1_inputbox, "newpass88");
		click(screen, STEP, R.id.btn_checkphone_submit);
		MoaTestEnv.waitFor("login", () -> AccountInfoManager.INSTANCE.isLogin());
		// The reset logs the phone's seeded user, 10004, in.
		assertEquals("10004", AccountInfoManager.INSTANCE.getUserID());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// Logged out within the test so the old password can be tried; the @After logout then runs
		// with nobody logged in.
		AccountInfoManager.INSTANCE.logout();
		// A second login screen in one test, built directly, so the app's start does not run
		// again.
		AccountMainActivity again = AccountScreens.loginScreen();
		type(again, "UserPwdLoginFragment", R.id.et_phonenumber_inputbox, "13800138004");
		type(again, "UserPwdLoginFragment", R.id.et_password_inputbox, "liuyang88");
		click(again, "UserPwdLoginFragment", R.id.btn_checkphone_submit);
		// The server refuses the old password, which shows the reset replaced it.
		MoaTestEnv.waitFor("refusal", () -> "手机号或密码错误".equals(prompt()));
		assertFalse(AccountInfoManager.INSTANCE.isLogin());
	}
}
