/*
 * Checks that logging out from the account settings screen, confirmed in the prompt, empties the
 * stored login, the IM user and the contact cache. It then checks that the login screen opens and
 * the settings screen finishes.
 */
package com.valtarix.moa.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.personal.settings.SettingAccountActivity;

import io.rong.imlib.RongIMClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@BeforeClass
	public static void startServer() {
		// Started before the app, so the login and logout calls reach the StubServer.
		MoaTestEnv.server();
	}

	@Test
	public void logoutFromAccountSettingsClearsTheLoginAndShowsTheLoginScreen() {
		MoaTestEnv.login("13800138002");
		SettingAccountActivity settings = MoaTestEnv.start(SettingAccountActivity.class, new Intent());
		// The click shows a confirmation dialog; idling lets it appear before the latest dialog is
		// read.
		settings.findViewById(R.id.settings_exitaccount_ll).performClick();
		MoaTestEnv.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_prompt_dialog_positive_btn).performClick();
		MoaTestEnv.idle();

		assertFalse(AccountInfoManager.INSTANCE.isLogin());
		// The key must hold an empty string, not be removed: a removed key would return the null
		// default and fail this check.
		assertEquals("", AppConfig.sharedPreferences.getString("user_id", null));
		assertEquals("", AppConfig.sharedPreferences.getString("user_session", null));
		assertNull(RongIMClient.getInstance().getCurrentUserId());
		assertNull(ContactInfoCache.getInstance().getContactInfo());
		assertEquals(AccountMainActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}
}
