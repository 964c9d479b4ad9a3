/*
 * Drives the SMS code login on AccountMainActivity. The test switches from the password step to
 * the phone step, asks for a code, then submits the code the server recorded. The get-code
 * countdown is checked against the looper's clock, and a wrong code and a malformed phone are
 * refused. After each test the screens are destroyed, the user is logged out and shared timers are
 * released.
 */
package com.valtarix.moa.account;

import static com.valtarix.moa.account.AccountScreens.click;
import static com.valtarix.moa.account.AccountScreens.prompt;
import static com.valtarix.moa.account.AccountScreens.type;
import static com.valtarix.moa.account.AccountScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.android.foundation.framework.OBToast;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

	/**
	 * Fragment tag of the phone-code step, as AccountScreens.view looks it up.
	 */
	private static final String STEP = "UserPhoneLoginFragment";

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	/** Logs out, and drops the countdown's and the toasts' timers, whose ticks Robolectric's next test would not see. */
	@After
	public void logout() {
		AccountScreens.closeAll();
		AccountInfoManager.INSTANCE.logout();
		OBTaskScheduler.dealloc_shared();
		OBToast.releaseToast();
	}

	private static AccountMainActivity openCodeLogin(AccountMainActivity screen, String phone) {
		// The phone step is reached from the password step, which the login screen shows first.
		click(screen, "UserPwdLoginFragment", R.id.account_pwdlogin_to_phonelogin);
		type(screen, STEP, R.id.et_phonenumber_inputbox, phone);
		click(screen, STEP, R.id.btn_vertifycode_acquire);
		TextView getCode = view(screen, STEP, R.id.btn_vertifycode_acquire);
		// The button reading 60s shows that the code request was accepted and the countdown began.
		MoaTestEnv.waitFor("code sent", () -> "60s".equals(getCode.getText().toString()));
		return screen;
	}

	@Test
	public void logsInWithSmsCode() {
		AccountMainActivity screen = openCodeLogin(AccountScreens.openLogin(), "13800138002");
		TextView getCode = view(screen, STEP, R.id.btn_vertifycode_acquire);
		// The button stays disabled while it counts down.
		assertFalse(getCode.isEnabled());
		// Moves the paused main looper's clock on by 0.5 s, after which the toast is expected on
		// top of the window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ViewGroup window = (ViewGroup) screen.getWindow().getDecorView();
		// The toast is read as the decor view's last child, the view most recently added on top.
		assertEquals("短信已发出！", ((TextView) window.getChildAt(window.getChildCount() - 1)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
		// 0.5 s plus 2.7 s is 3.2 s of looper time, so the countdown from 60s has ticked three
		// whole seconds, to 57s.
		assertEquals("57s", getCode.getText().toString());

		// lastCode gives the code the server issued for this phone, so the right one is typed
		// without any SMS.
		type(screen, STEP, R.id.et_vertifycode_inputbox, MoaTestEnv.server().lastCode("13800138002"));
		click(screen, STEP, R.id.btn_checkphone_submit);
		MoaTestEnv.waitFor("login", () -> AccountInfoManager.INSTANCE.isLogin());

		assertEquals("10002", AccountInfoManager.INSTANCE.getUserID());
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongCodeIsRefused() {
		AccountMainActivity screen = openCodeLogin(AccountScreens.loginScreen(), "13900139006");
		type(screen, STEP, R.id.et_vertifycode_inputbox, "000000");
		click(screen, STEP, R.id.btn_checkphone_submit);
		// The refusal arrives through a worker thread's reply, so the prompt is polled rather than
		// read once.
		MoaTestEnv.waitFor("refusal", () -> "验证码错误".equals(prompt()));

		assertFalse(AccountInfoManager.INSTANCE.isLogin());
		// No screen was requested, so the login screen stays.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** A code can be asked for an 11-digit number starting with 1 only. */
	@Test
	public void getCodeNeedsAWellFormedPhone() {
		AccountMainActivity screen = AccountScreens.loginScreen();
		click(screen, "UserPwdLoginFragment", R.id.account_pwdlogin_to_phonelogin);
		TextView getCode = view(screen, STEP, R.id.btn_vertifycode_acquire);
		// With the phone field empty, the button starts disabled.
		assertFalse(getCode.isEnabled());
		// Ten digits is one short.
		type(screen, STEP, R.id.et_phonenumber_inputbox, "1380013800");
		assertFalse(getCode.isEnabled());
		// Eleven digits, but starting with 2.
		type(screen, STEP, R.id.et_phonenumber_inputbox, "23800138001");
		assertFalse(getCode.isEnabled());
		// Eleven digits starting with 1 enable the button at once, with no wait.
		type(screen, STEP, R.id.et_phonenumber_inputbox, "13800138001");
		assertTrue(getCode.isEnabled());
	}
}
