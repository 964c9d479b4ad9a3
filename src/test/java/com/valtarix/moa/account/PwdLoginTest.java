/*
 * Covers the password login on the first step of AccountMainActivity. A correct phone and password
 * log in, store a session the server knows, connect the IM and open MainActivity. A wrong password
 * shows the server's text, and empty or malformed input is refused on the screen. Each test ends
 * by destroying its screens and logging out.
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

import android.content.Intent;
import android.widget.Button;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;

import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class PwdLoginTest {

	/**
	 * The password step, which the login screen shows on opening.
	 */
	private static final String STEP = "UserPwdLoginFragment";

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountScreens.closeAll();
		AccountInfoManager.INSTANCE.logout();
	}

	@Test
	public void logsInWithPhoneAndPasswordAndOpensMain() {
		AccountMainActivity screen = AccountScreens.openLogin();
		type(screen, STEP, R.id.et_phonenumber_inputbox, "13800138003");
		type(screen, STEP, R.id.et_password_inputbox, "wq123456");
		click(screen, STEP, R.id.btn_checkphone_submit);
		// The reply comes back on a worker thread, so isLogin is polled.
		MoaTestEnv.waitFor("login", () -> AccountInfoManager.INSTANCE.isLogin());

		// The session kept in preferences must be one the server issued for user 10003, read under
		// State's lock.
		String session = AppConfig.sharedPreferences.getString("user_session", "");
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			assertEquals("10003", st.sessions.get(session));
		}
		assertEquals("10003", AppConfig.sharedPreferences.getString("user_id", ""));
		assertEquals("王强", AccountInfoManager.INSTANCE.getUserName());
		// The IM connection was made too, with the user id as the IM user.
		assertEquals("10003", RongIMClient.getInstance().getCurrentUserId());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The login screen finishes itself after opening the main screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		AccountMainActivity screen = AccountScreens.loginScreen();
		type(screen, STEP, R.id.et_phonenumber_inputbox, "13800138004");
		type(screen, STEP, R.id.et_password_inputbox, "liuyang89");
		click(screen, STEP, R.id.btn_checkphone_submit);
		// The prompt text comes from the server's reply, so it is polled until the response has
		// been handled.
		MoaTestEnv.waitFor("refusal", () -> "手机号或密码错误".equals(prompt()));

		assertFalse(AccountInfoManager.INSTANCE.isLogin());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** Empty fields keep the button off; a click anyway, or a phone not starting with 1, is refused on the screen. */
	@Test
	public void refusesEmptyOrMalformedInputBeforeAnyRequest() {
		AccountMainActivity screen = AccountScreens.loginScreen();
		Button submit = view(screen, STEP, R.id.btn_checkphone_submit);
		type(screen, STEP, R.id.et_phonenumber_inputbox, "13800138005");
		// Only the phone is filled, so the button stays disabled.
		assertFalse(submit.isEnabled());
		// performClick calls the listener even on a disabled view, so the screen's own input check
		// runs and shows its prompt.
		click(screen, STEP, R.id.btn_checkphone_submit);
		assertEquals("手机号码格式不正确", prompt());

		type(screen, STEP, R.id.et_password_inputbox, "cj2024");
		// Once both fields are filled the button is enabled, whatever the phone's format.
		assertTrue(submit.isEnabled());
		type(screen, STEP, R.id.et_phonenumber_inputbox, "23800138005");
		click(screen, STEP, R.id.btn_checkphone_submit);
		// Read at once with no wait, because this refusal is made on the screen before any
		// request.
		assertEquals("手机号码格式不正确", prompt());
		assertFalse(AccountInfoManager.INSTANCE.isLogin());
	}
}
