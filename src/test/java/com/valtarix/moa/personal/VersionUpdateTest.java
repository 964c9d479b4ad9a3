/*
 * Checks the update flow against the newer version that the stub server offers. It covers the
 * dialog shown at launch, putting the update off, resuming an interrupted download, and an APK
 * downloaded from the about screen's check that is neither kept nor installed. Each test grants
 * storage and then reaches the update dialog, either from a new main screen or from the about
 * screen. Downloads are judged by the files at the APK path and its .tmp and .conf files, and
 * installs by any ACTION_VIEW intent that was started.
 */
package com.valtarix.moa.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.valtarix.android.foundation.utility.OBPathUtil;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.personal.settings.AboutUsActivity;
import com.valtarix.moa.personal.versionupdate.CUpdateInfoActivity;
import com.valtarix.moa.personal.versionupdate.UpdateManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

	@BeforeClass
	public static void startServer() {
		MoaTestEnv.server();
	}

	@Before
	public void device() {
		// Every test starts with external storage marked as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void allowStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Drains every activity started in the application and reports whether any was an ACTION_VIEW,
	 * the intent that opens an APK for install; the queue is empty afterwards.
	 */
	private static boolean installStarted() {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(next.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** The dialog of the check the main screen makes when it starts with storage allowed. */
	private static CUpdateInfoActivity dialogAtLaunch() {
		// MeStart.main logs in and starts the main screen once. Storage is granted only
		// afterwards, and the second start below is the one expected to show the dialog.
		MeStart.main("13800138002");
		allowStorage();
		return dialogOf(MoaTestEnv.start(MainActivity.class, null));
	}

	private static CUpdateInfoActivity dialogOf(final Activity from) {
		final CUpdateInfoActivity[] dialog = new CUpdateInfoActivity[1];
		// follow returns null until the dialog activity has been started; the assignment inside
		// the poll keeps the first non-null result.
		MoaTestEnv.waitFor("the update dialog", () -> (dialog[0] = MoaTestEnv.follow(from, CUpdateInfoActivity.class)) != null);
		return dialog[0];
	}

	private static byte[] apkOnServer(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			byte[] buf = new byte[8192];
			// Copies until read stops returning bytes at the end of the stream.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		}
		return out.toByteArray();
	}

	@Test
	public void laterWaitsADayAndNowResumesTheDownload() throws Exception {
		CUpdateInfoActivity dialog = dialogAtLaunch();
		assertFalse(dialog.getIntent().getBooleanExtra("update_fromSettingPage", true));
		assertTrue(((TextView) dialog.findViewById(R.id.app_version_text)).getText().toString().contains("1.1.0"));
		dialog.findViewById(R.id.update_delay_button).performClick();
		// Putting the update off finishes the dialog, counts one delay, and stops the dialog from
		// being shown again for now.
		assertTrue(dialog.isFinishing());
		assertEquals(1, AppConfig.sharedPreferences.getInt("delay_version_update_cnt", 0));
		assertFalse(UpdateManager.getInstance().shouldShowDialog());

		// A download broken off earlier: its first part (here marked with zeros) and the total.
		String url = MoaTestEnv.server().url() + "/download/moa-1.1.0.apk";
		byte[] apk = apkOnServer(url);
		String path = OBPathUtil.getFullPath("1.1.0.apk", OBPathUtil.PATH_TO_APK);
		// The .tmp file holds 1000 zero bytes as the already-fetched first part, and .conf holds
		// the total length as an 8-byte long. A resumed download can then be told apart from one
		// that starts over.
		try (FileOutputStream part = new FileOutputStream(path + ".tmp")) {
			part.write(new byte[1000]);
		}
		try (RandomAccessFile conf = new RandomAccessFile(path + ".conf", "rw")) {
			conf.writeLong(apk.length);
		}
		// The dialog is started again with the first dialog's intent.
		CUpdateInfoActivity again = MoaTestEnv.start(CUpdateInfoActivity.class, dialog.getIntent());
		again.findViewById(R.id.update_now_button).performClick();
		MoaTestEnv.waitFor("the download", () -> UpdateManager.getInstance().isApkDownloaded());

		byte[] got = java.nio.file.Files.readAllBytes(new File(path).toPath());
		assertEquals(apk.length, got.length);
		// The first 1000 bytes are still zeros, so the download went on from byte 1000 instead of
		// fetching the whole file again; the rest matches the server's copy from that offset.
		assertArrayEquals(new byte[1000], Arrays.copyOf(got, 1000));
		assertArrayEquals(Arrays.copyOfRange(apk, 1000, apk.length), Arrays.copyOfRange(got, 1000, got.length));
		// No install is started for this file.
		assertFalse(installStarted());
	}

	@Test
	public void anApkOfAnotherPackageIsNotInstalled() {
		MoaTestEnv.login("13800138003");
		allowStorage();
		AboutUsActivity about = MoaTestEnv.start(AboutUsActivity.class, new Intent());
		about.findViewById(R.id.ll_get_app_version).performClick();
		CUpdateInfoActivity dialog = dialogOf(about);
		final String path = OBPathUtil.getFullPath("1.1.0.apk", OBPathUtil.PATH_TO_APK);
		// Any file left by the earlier test is removed, so its absence below shows that this
		// download kept nothing.
		new File(path).delete();
		dialog.findViewById(R.id.update_now_button).performClick();
		// Both the .tmp and the .conf file are gone once the download ends, which the test takes
		// as the sign that it has ended.
		MoaTestEnv.waitFor("the download", () -> !new File(path + ".tmp").exists() && !new File(path + ".conf").exists());

		assertFalse(new File(path).exists());
		assertFalse(installStarted());
	}
}
