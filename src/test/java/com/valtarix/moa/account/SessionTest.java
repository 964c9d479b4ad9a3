/*
 * Tests how a stored login is kept or ended. An aged session is refreshed at the app's start, and
 * a session the server no longer knows leads to logout and the relogin prompt. The relogin
 * prompt's exit finishes every screen, and an IM kick with a valid login reconnects. Sessions are
 * aged by writing AccountInfoManager's store time through reflection, and expired by removing them
 * from the server's State. Each test ends with a logout.
 */
package com.valtarix.moa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valtarix.moa.MOAReloginActivity;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.SplashActivity;
import com.valtarix.moa.appguide.GuideStatus;
import com.valtarix.moa.config.AppConfig;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/** As if the login were eight days old: the time its session was stored, moved back. */
	private static void ageSession() throws Exception {
		// Looked up by name, so renaming the field fails these tests with a reflection error.
		Field stored = AccountInfoManager.class.getDeclaredField("mSessionUpdateTime");
		stored.setAccessible(true);
		// 8 x 24 x 3600 x 1000 is 691,200,000 ms, eight days before now; the 8L keeps the product
		// in long arithmetic.
		stored.setLong(AccountInfoManager.INSTANCE, System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
	}

	private static Activity startApp() {
		GuideStatus.setShown(true);
		// The splash screen is started and the screen it started last is followed; with a login
		// and the guide seen, that must be MainActivity.
		Activity main = MoaTestEnv.follow(MoaTestEnv.start(SplashActivity.class, new Intent()));
		assertTrue(main instanceof MainActivity);
		return main;
	}

	/** Whether the screen (or another) asked for the login screen; not started, so it waits for no later IM login. */
	private static boolean startedLogin(Activity from) {
		// Intents are read until one names AccountMainActivity; the match and every intent before
		// it are consumed, and none is started.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
			// An intent without a component is skipped.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(AccountMainActivity.class.getName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startRefreshesAWeekOldSession() throws Exception {
		MoaTestEnv.login("13800138001");
		String old = AccountInfoManager.INSTANCE.getUserSession();
		ageSession();
		startApp();
		// The refresh answers on a worker thread, so the test waits for the stored session to
		// differ from the one login made.
		MoaTestEnv.waitFor("new session", () -> !old.equals(AccountInfoManager.INSTANCE.getUserSession()));

		String session = AppConfig.sharedPreferences.getString("user_session", "");
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// The new session must be one the server issued for user 10001.
			assertEquals("10001", st.sessions.get(session));
		}
	}

	/** The server answers -2; 30 s later the client checks again, gets -2 again, logs out and asks to log in again. */
	@Test
	public void expiredLoginLogsOutAndReloginOpensTheLoginScreen() throws Exception {
		MoaTestEnv.login("13900139007");
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// With its session gone from State, the server no longer maps it to this user.
			st.sessions.remove(AccountInfoManager.INSTANCE.getUserSession());
		}
		// Aged as well, as in the refresh test, so the start of MainActivity takes the session to
		// the server.
		ageSession();
		Activity main = MoaTestEnv.start(MainActivity.class, new Intent());
		MoaTestEnv.waitFor("logout", () -> {
			// Each poll moves the looper clock on by 5 s, so the 30 s recheck is reached after
			// about six polls while little real time passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			return !AccountInfoManager.INSTANCE.isLogin();
		});
		// Logout leaves user_id as an empty string.
		assertEquals("", AppConfig.sharedPreferences.getString("user_id", null));
		MOAReloginActivity relogin = MoaTestEnv.follow(main, MOAReloginActivity.class);

		// The prompt's buttons are in the relogin screen's own layout, so they are found on the
		// activity.
		relogin.findViewById(R.id.custom_prompt_dialog_positive_btn).performClick();
		MoaTestEnv.idle();
		// startedLogin reads the intents without starting the login screen.
		assertTrue(startedLogin(relogin));
		assertTrue(relogin.isFinishing());
	}

	@Test
	public void reloginPromptExitClosesEveryScreen() {
		// Two relogin screens are stacked; exit on the top one must also finish the one behind it.
		MOAReloginActivity behind = MoaTestEnv.start(MOAReloginActivity.class, new Intent());
		MOAReloginActivity prompt = MoaTestEnv.start(MOAReloginActivity.class, new Intent());
		prompt.findViewById(R.id.custom_prompt_dialog_negative_btn).performClick();
		MoaTestEnv.idle();
		assertTrue(behind.isFinishing());
		assertTrue(prompt.isFinishing());
	}

	/** Kicked by the IM: 3 s later the login is checked with the server and, still good, the IM connects again. */
	@Test
	public void imKickWithAValidLoginReconnects() {
		MoaTestEnv.login("13800138005");
		// The IM is disconnected first, so the reconnect is what the test observes.
		RongIMClient.getInstance().disconnect();
		MoaTestEnv.idle();
		// Reports the kick as the IM would.
		AccountInfoManager.INSTANCE.kickLoginByRong();
		MoaTestEnv.waitFor("reconnect", () -> {
			// Each poll moves the looper clock on by 1 s, so the 3 s delay passes within a few
			// polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return RongIMClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED;
		});
		assertTrue(AccountInfoManager.INSTANCE.isLogin());
	}
}
