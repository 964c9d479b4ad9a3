/*
 * Checks that in test mode the login screen locks onto the stub server's test account, and that
 * submitting it logs in as that server user. Each test's changes to the mode, the open screens and
 * the session are undone afterwards, so the next test starts logged out with a normal login
 * screen.
 */
package com.valtarix.moa.account;

import static com.valtarix.moa.account.AccountScreens.click;
import static com.valtarix.moa.account.AccountScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class TestAccountTest {

	private static final String STEP = "UserPwdLoginFragment";

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	@After
	public void reset() {
		// Test mode is switched off first, so no later test finds its login screen locked to the
		// test account.
		AppConfig.testMode = false;
		AccountScreens.closeAll();
		AccountInfoManager.INSTANCE.logout();
	}

	/** In test mode the login screen is locked to the server's test account, with the password 123456. */
	@Test
	public void testModeFillsTheServersTestAccountAndLogsIn() {
		AppConfig.testMode = true;
		AccountMainActivity screen = AccountScreens.openLogin();
		EditText phone = view(screen, STEP, R.id.et_phonenumber_inputbox);
		EditText password = view(screen, STEP, R.id.et_password_inputbox);
		// The phone field fills in asynchronously, so its disabled state and the password are
		// checked only once it holds text.
		MoaTestEnv.waitFor("test account", () -> phone.getText().length() > 0);
		assertFalse(phone.isEnabled());
		assertEquals("123456", password.getText().toString());
		assertEquals(phone.getText().toString(), AppConfig.sharedPreferences.getString("testAccount", ""));

		click(screen, STEP, R.id.btn_checkphone_submit);
		MoaTestEnv.waitFor("login", () -> AccountInfoManager.INSTANCE.isLogin());
		State st = MoaTestEnv.server().state();
		// The server state is locked during the lookup by phone because the stub server's own
		// thread reads and writes it too.
		synchronized (st) {
			assertEquals(st.userByPhone(phone.getText().toString()).id, AccountInfoManager.INSTANCE.getUserID());
		}
	}
}
