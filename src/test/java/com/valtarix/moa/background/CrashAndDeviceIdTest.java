/*
 * Checks two jobs the app sets up at start. One is the default uncaught-exception handler, which
 * writes the exception to a crash file on external storage and a record to the statistics folder.
 * The other is the device id: made once, kept in the PushService preferences, added to every
 * request's common parameters, and still returned after those preferences are cleared, both
 * without and with an IMEI.
 */
package com.valtarix.moa.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.diagnostics.DeviceInfo;
import com.valtarix.moa.diagnostics.TrackerInitializer;
import com.valtarix.moa.url.UrlBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashAndDeviceIdTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/** The handler the app installs at start writes an uncaught exception to the crash folder and to the statistics. */
	@Test
	public void uncaughtExceptionIsWrittenToTheCrashFolder() throws Exception {
		// Storage is reported as mounted before the exception is handled, because the crash file
		// is expected under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler must be the tracker's own instance, which shows that the app's start
		// replaced the platform's handler.
		assertSame(TrackerInitializer.getInstance(), handler);

		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("报表解析失败"));

		File[] crashes = new File(Environment.getExternalStorageDirectory(), "com.valtarix.moa/crash").listFiles();
		// Exactly one crash file is expected, so the folder must hold no earlier crash from this
		// run.
		assertEquals(1, crashes.length);
		assertTrue(crashes[0].getName().startsWith("moa_crash_"));
		assertTrue(read(crashes[0]).contains("java.lang.IllegalStateException: 报表解析失败"));
		File statistics = new File(RuntimeEnvironment.getApplication().getFilesDir(), "statistics/exception.tmp");
		// In the statistics record the exception's class name sits under the ec key.
		assertTrue(read(statistics).contains("\"ec\":\"java.lang.IllegalStateException\""));
	}

	/**
	 * The device id is made once (at the app's start, for its statistics), kept, sent with each
	 * request and read back after the app's data is cleared; with an IMEI it is also read back from
	 * the sd card.
	 */
	@Test
	public void deviceIdIsMadeOnceKeptAndReadBack() {
		final Application app = RuntimeEnvironment.getApplication();
		// The id is written during the app's start, not on demand here, so the test waits until
		// the preference holds a value before reading it.
		MoaTestEnv.waitFor("the id made at start", () -> !app.getSharedPreferences("PushService", 0).getString("deviceid", "").isEmpty());
		String id = app.getSharedPreferences("PushService", 0).getString("deviceid", "");
		assertEquals(32, id.length());
		assertEquals(id, DeviceInfo.getDeviceId(app));
		// The trailing & means the whole id must be the parameter's value, not just a prefix of a
		// longer one.
		assertTrue(UrlBuilder.buildCommonParams().contains("_devId=" + id + "&"));
		app.getSharedPreferences("PushService", 0).edit().clear().commit();
		// The same id comes back after the preferences are cleared, so getDeviceId finds it
		// somewhere other than those preferences.
		assertEquals(id, DeviceInfo.getDeviceId(app));

		// Granting READ_PHONE_STATE and giving the telephony shadow an IMEI sends getDeviceId down
		// its IMEI path; both system settings are blanked before that read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		Settings.System.putString(app.getContentResolver(), "tx_setting_i", "");
		Settings.System.putString(app.getContentResolver(), "com.onbank.moa.deviceid", "");
		String withImei = DeviceInfo.getDeviceId(app);
		app.getSharedPreferences("PushService", 0).edit().clear().commit();
		Settings.System.putString(app.getContentResolver(), "com.onbank.moa.deviceid", "");
		// The IMEI-based id must survive clearing the preferences and blanking the setting a
		// second time.
		assertEquals(withImei, DeviceInfo.getDeviceId(app));
	}

	/**
	 * The whole file is decoded as UTF-8, so the non-ASCII exception message can be matched.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
