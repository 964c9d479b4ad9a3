/*
 * Tests the file preview screen's download button against a file put straight into the stub
 * server's state. A first download is cancelled and leaves no local file. A second one runs to the
 * end and writes the same bytes to the path FileUtils2 gives for the name and md5. A fresh screen
 * for the same file then offers to open it. The MFileInfo in the intent is filled from the stored
 * record, including a download URL built from its id and encoded name.
 */
package com.valtarix.moa.workflow.myfiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.fileio.FileUtils2;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class FilePreviewTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/**
	 * A saved file is downloaded on request; a cancelled download starts over when asked again, and once
	 * the file is on the phone the screen offers to open it, also when it is opened again later.
	 */
	@Test
	public void downloadCancelledThenDoneAndKeptOnReturn() throws Exception {
		// 2 MiB in which each byte is its index modulo 256, so the comparison catches any shifted
		// or missing byte.
		byte[] content = new byte[2 * 1024 * 1024];
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) i;
		}
		MFileInfo info = new MFileInfo();
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			State.StoredFile f = new State.StoredFile();
			f.owner = "10001";
			f.name = "产品设计稿.pdf";
			f.bytes = content;
			f.listed = true;
			// id and md5 are read back right after store, which sets them.
			st.store(f);
			info.id = f.id;
			info.name = f.name;
			info.md5 = f.md5;
			info.fileSize = String.valueOf(content.length);
			// The name is URL-encoded as UTF-8 in the path.
			info.url = MoaTestEnv.server().url() + "/file/download/" + f.id + "/" + URLEncoder.encode(f.name, "UTF-8");
		}
		MoaTestEnv.login("13800138001");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent intent = new Intent().putExtra(CollectedFilePreviewActivity.BUNDLE_FILE_INFO, info);
		CollectedFilePreviewActivity screen = MoaTestEnv.start(CollectedFilePreviewActivity.class, intent);
		final TextView button = (TextView) screen.findViewById(R.id.rc_ac_btn_download_button);
		assertEquals("产品设计稿.pdf", ((TextView) screen.findViewById(R.id.rc_ac_tv_file_name)).getText().toString());
		// Before any download, the button shows the begin-download label.
		assertEquals(screen.getString(R.string.rc_ac_file_preview_begin_download), button.getText().toString());

		button.performClick();
		// Cancel is tapped straight after the download starts.
		screen.findViewById(R.id.rc_btn_cancel).performClick();
		final String cancelled = screen.getString(R.string.rc_ac_file_preview_download_cancel);
		MoaTestEnv.waitFor("the cancel", () -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, button.getVisibility());
		File saved = new File(FileUtils2.getMyFilePath(info.name, info.md5));
		// A cancelled download leaves nothing at the saved path, and the button stays visible for
		// another try.
		assertEquals(false, saved.exists());

		button.performClick();
		final String open = screen.getString(R.string.rc_ac_file_download_open_file_btn);
		// The download is done when the button's text changes to the open label.
		MoaTestEnv.waitFor("the download", () -> open.contentEquals(button.getText()));
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
		screen.finish();

		// A new screen for the same info finds the file on disk and starts with the open label.
		screen = MoaTestEnv.start(CollectedFilePreviewActivity.class, intent);
		assertEquals(open, ((TextView) screen.findViewById(R.id.rc_ac_btn_download_button)).getText().toString());
		// Logs out inside the test, since this class has no teardown.
		AccountInfoManager.INSTANCE.logout();
	}
}
