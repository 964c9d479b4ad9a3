/*
 * Drives the personal settings screens as a user would: each test opens a row of the settings hub,
 * checks which screen it starts, builds that screen and works its switches, time wheels and links.
 * The notification test switches accounts to show the switches are kept per user, in a
 * SharedPreferences file named by the user id, and read back on reopening. The quiet-hours test
 * reads the result back from the IM client, and the about test follows its links and the version
 * check against the stub server.
 */
package com.valtarix.moa.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.api.ApiUrls;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.personal.settings.AboutUsActivity;
import com.valtarix.moa.personal.settings.SettingNoDisturbActivity;
import com.valtarix.moa.personal.settings.SettingNotificationActivity;
import com.valtarix.moa.personal.settings.SettingsActivity;
import com.valtarix.moa.personal.versionupdate.CUpdateInfoActivity;
import com.valtarix.moa.webview.CustomBrowserActivity;
import com.valtarix.moa.widget.SwitchButton;
import com.valtarix.moa.widget.wheelview.WheelView;

import io.rong.imlib.RongIMClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	/** Opens a row of the settings hub and builds the screen it starts. */
	private static <T extends Activity> ActivityController<T> open(int row, Class<T> cls) {
		// A fresh hub is started on every call, so tests can call this again after a login.
		SettingsActivity hub = MoaTestEnv.start(SettingsActivity.class, new Intent());
		hub.findViewById(row).performClick();
		Intent next = shadowOf(hub).getNextStartedActivity();
		// Checking the started class before building it fails early when a row opens the wrong
		// screen.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup() takes the screen through create, start and resume, and the idle lets its posted
		// work finish; the controller is returned so a test can later pause, stop and destroy the
		// screen.
		ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
		MoaTestEnv.idle();
		return controller;
	}

	static void pickTime(SettingNoDisturbActivity screen, int row, int hour, int minute) {
		screen.findViewById(row).performClick();
		// The latest shown dialog is taken as the picker, so this must follow the row click
		// directly.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) picker.findViewById(R.id.mins)).setCurrentItem(minute);
		picker.findViewById(R.id.tv_confirm).performClick();
		// Idling lets the confirmed time reach the screen's labels before the caller reads them.
		MoaTestEnv.idle();
	}

	@Test
	public void notificationSwitchesAreKeptForTheUser() {
		AccountInfoManager.INSTANCE.logout();
		// While logged out, the notification settings screen finishes during create.
		assertTrue(Robolectric.buildActivity(SettingNotificationActivity.class).create().get().isFinishing());
		MoaTestEnv.login("13800138003");
		ActivityController<SettingNotificationActivity> c = open(R.id.settings_notify_ll, SettingNotificationActivity.class);
		SwitchButton sound = (SwitchButton) c.get().findViewById(R.id.cb_open_sound);
		assertTrue(sound.isChecked());
		// Sound starts on; this click and the next turn sound and notice details off for this
		// account.
		sound.performClick();
		((SwitchButton) c.get().findViewById(R.id.cb_show_notification_detail)).performClick();
		// The screen is taken through the rest of its lifecycle before the account changes.
		c.pause().stop().destroy();
		MoaTestEnv.login("13800138004");
		SettingNotificationActivity other = open(R.id.settings_notify_ll, SettingNotificationActivity.class).get();
		// The other account still has details on, so the change was not shared between users.
		assertTrue(((SwitchButton) other.findViewById(R.id.cb_show_notification_detail)).isChecked());
		MoaTestEnv.login("13800138003");

		assertFalse(NotificationSettingManager.getInstance(AppConfig.appContext).getSettings().isOpenSoundModel);
		// Login 13800138003 is user 10003, whose switches sit in the preferences file of that id;
		// the stored sound flag is false even though the default passed is true.
		assertFalse(AppConfig.appContext.getSharedPreferences("10003", 0).getBoolean("isOpenSoundModel", true));
		SettingNotificationActivity again = open(R.id.settings_notify_ll, SettingNotificationActivity.class).get();
		assertFalse(((SwitchButton) again.findViewById(R.id.cb_open_sound)).isChecked());
		// The shake switch, never touched, keeps its on state.
		assertTrue(((SwitchButton) again.findViewById(R.id.cb_open_shake)).isChecked());
		assertFalse(((SwitchButton) again.findViewById(R.id.cb_show_notification_detail)).isChecked());
	}

	@Test
	public void quietHoursFromTheWheelsGoToTheImServer() {
		MoaTestEnv.login("13800138004");
		ActivityController<SettingNoDisturbActivity> c = open(R.id.settings_wurao_ll, SettingNoDisturbActivity.class);
		SettingNoDisturbActivity screen = c.get();
		((SwitchButton) screen.findViewById(R.id.cb_is_open_no_disturb)).performClick();
		// Quiet hours are switched on first, then 22:30 to 06:00 is picked.
		pickTime(screen, R.id.ll_from_time, 22, 30);
		pickTime(screen, R.id.ll_to_time, 6, 0);
		assertEquals("22:30", ((TextView) screen.findViewById(R.id.tv_from_time)).getText().toString());
		// An end earlier than the start is shown with the next-day prefix.
		assertEquals("次日06:00", ((TextView) screen.findViewById(R.id.tv_to_time)).getText().toString());
		c.pause().stop().destroy();

		final String[] quiet = new String[2];
		// The callback fills the array, read from the test thread once waitFor sees a start time;
		// onError leaves it empty, so the wait would time out.
		RongIMClient.getInstance().getNotificationQuietHours(new RongIMClient.GetNotificationQuietHoursCallback() {
			@Override
			public void onSuccess(String startTime, int spanMinutes) {
				quiet[0] = startTime;
				quiet[1] = String.valueOf(spanMinutes);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
		MoaTestEnv.waitFor("the quiet hours", () -> quiet[0] != null);
		assertEquals("22:30:00", quiet[0]);
		// The IM server keeps a start and a span: 22:30 to 06:00 next day is 90 minutes to
		// midnight plus 360, giving 450.
		assertEquals("450", quiet[1]);
		// Reopening the screen reads the switch and end time back.
		SettingNoDisturbActivity again = open(R.id.settings_wurao_ll, SettingNoDisturbActivity.class).get();
		assertTrue(((SwitchButton) again.findViewById(R.id.cb_is_open_no_disturb)).isChecked());
		assertEquals("次日06:00", ((TextView) again.findViewById(R.id.tv_to_time)).getText().toString());
	}

	@Test
	public void aboutChecksForAnUpdateAndOpensTheAgreementAndPrivacyPages() {
		MoaTestEnv.login("13800138005");
		AboutUsActivity about = open(R.id.settings_about_ll, AboutUsActivity.class).get();
		about.findViewById(R.id.ll_service_agreement).performClick();
		Intent page = shadowOf(about).getNextStartedActivity();
		assertEquals(CustomBrowserActivity.class.getName(), page.getComponent().getClassName());
		// Each link opens the in-app browser with its URL from ApiUrls in the "url" extra.
		assertEquals(ApiUrls.serviceProtocolUrl, page.getStringExtra("url"));
		about.findViewById(R.id.ll_copyright_informaiton).performClick();
		assertEquals(ApiUrls.privacyProtocolUrl, shadowOf(about).getNextStartedActivity().getStringExtra("url"));

		about.findViewById(R.id.ll_get_app_version).performClick();
		// The version check runs asynchronously; peeking leaves the intent in place for the
		// getNext call that follows.
		MoaTestEnv.waitFor("the version check", () -> shadowOf(about).peekNextStartedActivity() != null);
		Intent dialog = shadowOf(about).getNextStartedActivity();
		assertEquals(CUpdateInfoActivity.class.getName(), dialog.getComponent().getClassName());
		// The stub server offers 1.1.0, and the flag marks the check as started from the settings
		// page.
		assertEquals("1.1.0", dialog.getStringExtra("update_new_version"));
		assertTrue(dialog.getBooleanExtra("update_fromSettingPage", false));
		assertEquals(android.view.View.VISIBLE, about.findViewById(R.id.tv_new_version_icon).getVisibility());
	}
}
