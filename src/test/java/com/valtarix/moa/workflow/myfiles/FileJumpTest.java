/*
 * Exercises a file that another app hands over through a VIEW intent. jump resolves the intent
 * with the package manager, starts the jump screen, and expects it to finish at once. Logged in,
 * the screen started next is my files, which uploads the file. Logged out, the login screen starts
 * with the intent and, after a password login, starts my files. waitForStored then waits for the
 * upload to end and checks that the server holds the file under the right owner with the bytes
 * written.
 */
package com.valtarix.moa.workflow.myfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.AccountMainActivity;
import com.valtarix.moa.appguide.GuideStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.State;

/** A file another app hands over. */
@RunWith(RobolectricTestRunner.class)
public class FileJumpTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/** The login screen a test opened; ended after the test, so that it waits for no later test's IM login. */
	private ActivityController<AccountMainActivity> loginScreen;

	@After
	public void logout() {
		if (loginScreen != null) {
			// Walked through pause, stop and destroy in lifecycle order before logging out.
			loginScreen.pause().stop().destroy();
		}
		AccountInfoManager.INSTANCE.logout();
	}

	/** Logged in, the file goes straight to my files, which uploads it. */
	@Test
	public void loggedInGoesToMyFilesAndUploads() throws IOException {
		MoaTestEnv.login("13800138003");
		MyCollectedFilesActivity files = (MyCollectedFilesActivity) MoaTestEnv.follow(jump(file("客户名单.csv")));
		waitForStored(files, "10003", "客户名单.csv");
	}

	/** Not logged in, the login screen comes first and opens my files with the file once logged in. */
	@Test
	public void loggedOutLogsInFirstThenUploads() throws IOException {
		// Set before the login screen starts; the test then expects the password login fragment.
		GuideStatus.setShown(true);
		Intent next = shadowOf(jump(file("会议照片.jpg"))).getNextStartedActivity();
		// Built through a controller rather than followed, so logout can destroy it.
		loginScreen = Robolectric.buildActivity(AccountMainActivity.class, next).setup();
		AccountMainActivity login = loginScreen.get();
		MoaTestEnv.idle();
		android.view.View step = login.getSupportFragmentManager().findFragmentByTag("UserPwdLoginFragment").getView();
		((EditText) step.findViewById(R.id.et_phonenumber_inputbox)).setText("13800138004");
		((EditText) step.findViewById(R.id.et_password_inputbox)).setText("liuyang88");
		step.findViewById(R.id.btn_checkphone_submit).performClick();
		// Done once the account is logged in and the login screen is finishing, which is when my
		// files has been started.
		MoaTestEnv.waitFor("the login", () -> AccountInfoManager.INSTANCE.isLogin() && login.isFinishing());

		MyCollectedFilesActivity files = (MyCollectedFilesActivity) MoaTestEnv.follow(login);
		waitForStored(files, "10004", "会议照片.jpg");
	}

	/** Hands the file over as another app does: a VIEW intent that the manifest routes to the jump screen. */
	private static Activity jump(File file) {
		Application app = RuntimeEnvironment.getApplication();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "*/*");
		ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
		// Proves the manifest routes this intent to the jump activity, and not only that the
		// activity works when started directly.
		assertEquals(CollectedFileJumpActivity.class.getName(), target.activityInfo.name);
		Activity jump = MoaTestEnv.start(CollectedFileJumpActivity.class, view);
		assertTrue(jump.isFinishing());
		return jump;
	}

	private static File file(String name) throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The content is the name behind a fixed prefix, which waitForStored compares with the
			// server's bytes.
			out.write(("来自其他应用：" + name).getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	private static void waitForStored(final MyCollectedFilesActivity files, String owner, String name) {
		// The upload is over when no request is pending, loading is false, and the list holds
		// exactly that one file.
		MoaTestEnv.waitFor("the upload", () -> files.uploadRequestId == null && !files.loading && files.fileList.size() == 1);
		assertEquals(name, files.fileList.get(0).name);
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// The record is looked up by the id the list shows, so the listed row and the stored
			// file must agree.
			State.StoredFile stored = st.files.get(files.fileList.get(0).id);
			assertEquals(owner, stored.owner);
			assertEquals("来自其他应用：" + name, new String(stored.bytes, StandardCharsets.UTF_8));
		}
	}
}
