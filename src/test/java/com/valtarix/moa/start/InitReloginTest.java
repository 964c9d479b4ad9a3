/*
 * Logs in, then drops the session from the server's state so that MOAInitActivity's first data
 * pull is refused. Then follows the app from the forced logout through the relogin prompt to the
 * login screen.
 */
package com.valtarix.moa.start;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.valtarix.moa.MOAInitActivity;
import com.valtarix.moa.MOAReloginActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.AccountMainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.State;

/** The first data pull with a session the server no longer knows: logged out, asked to log in again. */
@RunWith(RobolectricTestRunner.class)
public class InitReloginTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@Test
	public void expiredSessionAtInitAsksToLogInAgain() {
		MoaTestEnv.login("13800138002");
		State st = MoaTestEnv.server().state();
		// The server's state is changed under its own lock; every session whose value equals 10002
		// is removed.
		synchronized (st) {
			st.sessions.values().removeIf("10002"::equals);
		}
		MOAInitActivity init = MoaTestEnv.start(MOAInitActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MOAInitActivity.class));
		MoaTestEnv.waitFor("the logout", () -> !AccountInfoManager.INSTANCE.isLogin());

		MOAReloginActivity relogin = MoaTestEnv.follow(init, MOAReloginActivity.class);
		// The prompt's positive button leads to the login screen.
		relogin.findViewById(R.id.custom_prompt_dialog_positive_btn).performClick();
		MoaTestEnv.idle();
		assertNotNull(MoaTestEnv.follow(relogin, AccountMainActivity.class));
	}
}
