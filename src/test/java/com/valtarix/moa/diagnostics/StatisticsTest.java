/*
 * Checks the usage statistics the app writes under files/statistics and uploads to the stub
 * server. The server keeps each upload in State.logs with the user id, file name and content. The
 * "statistics_last_time" preference sets the timing: moving it two hours back makes the next
 * main-screen start upload. The second test calls StatisticsManager.uploadFiles directly, watches
 * its uploading flag and counts the "statistics_" files left in the folder.
 */
package com.valtarix.moa.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.appguide.GuideStatus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/** The app's start logs act_app to a file; an hour later the main screen's start uploads it and removes it. */
	@Test
	public void eventFileIsUploadedOnStartAndRemoved() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final File dir = new File(app.getFilesDir(), "statistics");
		final File tmp = new File(dir, "statistics.tmp");
		// The app's start writes act_app into statistics.tmp and stamps the last time off the test
		// thread, so both are awaited.
		MoaTestEnv.waitFor("act_app logged", () -> tmp.exists() && read(tmp).contains("\"ei\":\"act_app\"") && lastTime() != 0);
		// Moves the last upload two hours back, past the hour, so the main screen's start must
		// upload.
		app.getSharedPreferences("statistics", Context.MODE_PRIVATE).edit()
				.putLong("statistics_last_time", System.currentTimeMillis() - 2 * 3600 * 1000L).commit();

		MoaTestEnv.login("13800138002");
		GuideStatus.setShown(true);
		MoaTestEnv.start(MainActivity.class, null);

		MoaTestEnv.waitFor("the upload", () -> logWith("10002", "\"ei\":\"act_app\"") != null);
		Map<String, Object> log = logWith("10002", "\"ei\":\"act_app\"");
		assertTrue(String.valueOf(log.get("name")).startsWith("statistics_"));
		// The content carries the device id under "di".
		assertTrue(String.valueOf(log.get("content")).contains("\"di\":\"" + DeviceInfo.getDeviceId(app) + "\""));
		// The upload removes its file, found by the name the server recorded.
		MoaTestEnv.waitFor("the uploaded file removed", () -> !new File(dir, String.valueOf(log.get("name"))).exists());
		// After the upload the last time is set anew, so it falls within the last hour.
		assertTrue(lastTime() > System.currentTimeMillis() - 3600 * 1000L);
	}

	/** A refused upload keeps the files; a pass sends at most five; a key outside the folder deletes nothing. */
	@Test
	public void uploadKeepsRefusedFilesAndSendsAtMostFivePerPass() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final StatisticsManager stats = StatisticsManager.getInstance();
		MoaTestEnv.waitFor("act_app logged", () -> lastTime() != 0);
		File dir = new File(app.getFilesDir(), "statistics");
		for (int i = 1; i <= 7; i++) {
			// Seven files ready to send, one event each, named with the "statistics_" prefix.
			write(new File(dir, "statistics_" + i), "{\"ei\":\"tab_me\",\"et\":\"1000\"}\r\n");
		}

		stats.uploadFiles();
		// The flag is set before uploadFiles returns and cleared when the pass ends.
		assertTrue(stats.uploading);
		MoaTestEnv.waitFor("the refused upload", () -> !stats.uploading);
		// No user is logged in, so the upload is refused and all seven files stay.
		assertEquals(7, dir.list((d, name) -> name.startsWith("statistics_")).length);

		MoaTestEnv.login("13800138003");
		stats.uploadFiles();
		MoaTestEnv.waitFor("the first five", () -> !stats.uploading);
		assertEquals(5, logsOf("10003").size());
		// One pass sends five files and deletes them, leaving two for the next pass.
		assertEquals(2, dir.list((d, name) -> name.startsWith("statistics_")).length);
		stats.uploadFiles();
		MoaTestEnv.waitFor("the other two", () -> !stats.uploading);
		assertEquals(7, logsOf("10003").size());
		assertEquals(0, dir.list((d, name) -> name.startsWith("statistics_")).length);

		File outside = new File(app.getFilesDir(), "keep.txt");
		write(outside, "x");
		// The name points outside the statistics folder, and keep.txt must survive.
		stats.deleteFile("../keep.txt");
		assertTrue(outside.exists());
	}

	private static long lastTime() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("statistics", Context.MODE_PRIVATE)
				.getLong("statistics_last_time", 0);
	}

	/**
	 * The first log of the user whose content holds the text, or null. This serves both as a
	 * waitFor condition and to read the log.
	 */
	private static Map<String, Object> logWith(String userId, String text) {
		for (Map<String, Object> log : logsOf(userId)) {
			if (String.valueOf(log.get("content")).contains(text)) {
				return log;
			}
		}
		return null;
	}

	/**
	 * Copies the user's logs under the State's lock so callers can go through them without holding
	 * it.
	 */
	private static List<Map<String, Object>> logsOf(String userId) {
		State st = MoaTestEnv.server().state();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		synchronized (st) {
			for (Map<String, Object> log : st.logs) {
				if (userId.equals(log.get("userId"))) {
					out.add(log);
				}
			}
		}
		return out;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static void write(File file, String text) throws IOException {
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
	}
}
