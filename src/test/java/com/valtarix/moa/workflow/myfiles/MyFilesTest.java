/*
 * Covers the my files screen against the stub server: paging the list, uploading a handed-in file
 * with a progress dialog, cancelling an upload, deleting, sharing to a contact as an IM file
 * message, downloading then opening in a viewer, and select mode, which posts the picked file on
 * the EventBus. Most tests seed server state under its lock, log in, start the screen, and wait on
 * its loading flag and fileList size before acting. Row menus go through operation, which finds a
 * bottom sheet entry by its text. Small helpers build stored records, local files and upload
 * intents.
 */
package com.valtarix.moa.workflow.myfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.im.data.CollectedFileMessage;
import com.valtarix.moa.widget.UploadProgressDialog;
import com.valtarix.moa.workflow.WorkScreens;
import com.valtarix.moa.workflow.data.FileHolders;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.fileio.FileUtils2;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class MyFilesTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/**
	 * Every test logs in, so each one ends by logging out.
	 */
	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/** "我的文件" from the work tab pages by twenty to the end; each row's icon follows the name's suffix. */
	@Test
	public void listPagesToTheEndWithIconsBySuffix() {
		// .xyz matches no known type and gets the generic icon.
		String[] suffixes = {".pdf", ".docx", ".xyz"};
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// Stores 25 files for user 10005, with the suffix picked by i % 3: 0 gives pdf, 1
			// gives docx, 2 gives xyz.
			for (int i = 0; i < 25; i++) {
				stored(st, "10005", "文件" + i + suffixes[i % 3], "第" + i + "份");
			}
		}
		MainActivity main = MoaTestEnv.startMain("13800138005");
		View page = WorkScreens.page(WorkScreens.workTab(main), "101");
		final MyCollectedFilesActivity screen = (MyCollectedFilesActivity) WorkScreens.open(main, page.findViewById(R.id.rl_workflow_my_file));
		// The first page holds 20 of the 25.
		MoaTestEnv.waitFor("the first page", () -> !screen.loading && screen.fileList.size() == 20);
		assertTrue(screen.hasMore);
		// The list shows files in reverse of the order stored, so 文件24 comes first and 文件0 last.
		assertEquals("文件24.pdf", screen.fileList.get(0).name);
		// Position 0 is 文件24.pdf. Position 1 is 文件23.xyz, since 23 % 3 = 2. Position 2 is
		// 文件22.docx, since 22 % 3 = 1.
		assertEquals(R.drawable.rc_file_icon_pdf, icon(screen, 0));
		assertEquals(R.drawable.rc_file_icon_else, icon(screen, 1));
		assertEquals(R.drawable.rc_file_icon_word, icon(screen, 2));

		// Reaching the end loads the remaining 5, and hasMore turns false.
		WorkScreens.scrollToEnd(screen.recyclerView);
		MoaTestEnv.waitFor("the last page", () -> !screen.loading && screen.fileList.size() == 25);
		assertFalse(screen.hasMore);
		// With hasMore false, another scroll to the end starts no load.
		WorkScreens.scrollToEnd(screen.recyclerView);
		assertFalse(screen.loading);
		assertEquals("文件0.pdf", screen.fileList.get(24).name);
	}

	/** A file handed in is uploaded with a progress dialog, then shows in the list and is kept on the server. */
	@Test
	public void uploadShowsProgressThenTheFileIsListed() throws IOException {
		// The text is 14 characters of 3 UTF-8 bytes each, 42 bytes, which the dialog shows as the
		// total.
		File file = localFile("出差总结.txt", "上海出差三天，拜访客户两家。".getBytes(StandardCharsets.UTF_8));
		MoaTestEnv.startMain("13800138002");
		// Creating the screen with the path extra starts the upload and shows its dialog.
		final MyCollectedFilesActivity screen = MoaTestEnv.start(MyCollectedFilesActivity.class, upload(file));
		UploadProgressDialog dialog = (UploadProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("出差总结.txt", ((TextView) dialog.findViewById(R.id.upload_progress_main_tv)).getText().toString());
		// Only the total is checked, because the amount sent changes as the upload runs.
		assertTrue(((TextView) dialog.findViewById(R.id.upload_progress_secondary_tv)).getText().toString().endsWith("B/42B"));

		MoaTestEnv.waitFor("the upload", () -> screen.uploadRequestId == null && !screen.loading && screen.fileList.size() == 1);
		assertFalse(dialog.isShowing());
		assertEquals("文件上传成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("出差总结.txt", screen.fileList.get(0).name);
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			State.StoredFile stored = st.files.get(screen.fileList.get(0).id);
			assertEquals("10002", stored.owner);
			assertEquals("上海出差三天，拜访客户两家。", new String(stored.bytes, StandardCharsets.UTF_8));
		}
	}

	/** Cancel in the progress dialog drops the upload: the dialog closes and the list is not reloaded for it. */
	@Test
	public void cancelDropsTheUpload() throws IOException {
		// 6 MiB of zeros.
		File file = localFile("现场录像.mp4", new byte[6 * 1024 * 1024]);
		MoaTestEnv.login("13800138004");
		// The user taps cancel before the upload's answer is handed to the screen.
		ActivityController<MyCollectedFilesActivity> controller = Robolectric.buildActivity(MyCollectedFilesActivity.class, upload(file)).create();
		final MyCollectedFilesActivity screen = controller.get();
		UploadProgressDialog dialog = (UploadProgressDialog) ShadowDialog.getLatestDialog();
		// Creating the screen alone has already started the upload, so a request id is pending.
		assertNotNull(screen.uploadRequestId);
		dialog.findViewById(R.id.upload_progress_cancel_iv).performClick();
		// The screen resumes only after the cancel, so any queued answer arrives at a screen that
		// has already dropped the request.
		controller.start().resume().visible();

		assertNull(screen.uploadRequestId);
		assertFalse(dialog.isShowing());
		assertEquals("取消上传!", ShadowToast.getTextOfLatestToast());
		MoaTestEnv.waitFor("the list", () -> !screen.loading);
		// Checked again after the list load, so no later toast, such as the upload-success one,
		// has replaced it.
		assertEquals("取消上传!", ShadowToast.getTextOfLatestToast());
	}

	/** Delete asks first; only a confirmed delete removes the file, from the list and the server. */
	@Test
	public void deleteAfterConfirm() {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// One listed file for user 10007.
			stored(st, "10007", "客户拜访记录.txt", "周二拜访了三家客户。");
		}
		MoaTestEnv.login("13900139007");
		final MyCollectedFilesActivity screen = MoaTestEnv.start(MyCollectedFilesActivity.class, new Intent());
		MoaTestEnv.waitFor("the files", () -> !screen.loading && screen.fileList.size() == 1);
		MFileInfo record = screen.fileList.get(0);

		operation(screen, 0, "删除");
		assertEquals("确定从我的文件中删除?", text(ShadowDialog.getLatestDialog(), R.id.custom_prompt_dialog_content));
		// Cancel in the confirm dialog leaves the list as it was.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_prompt_dialog_negative_btn).performClick();
		MoaTestEnv.idle();
		assertEquals(1, screen.fileList.size());

		operation(screen, 0, "删除");
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_prompt_dialog_positive_btn).performClick();
		MoaTestEnv.waitFor("the delete", () -> screen.fileList.isEmpty());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		synchronized (st) {
			// The server keeps the record but marks it unlisted.
			assertFalse(st.files.get(record.id).listed);
		}
	}

	/** Share hands the file to the contact picker; the person picked gets it as a file message. */
	@Test
	public void shareSendsTheFileToTheContactPicked() {
		MoaTestEnv.startMain("13800138001");
		final MyCollectedFilesActivity screen = MoaTestEnv.start(MyCollectedFilesActivity.class, new Intent());
		MoaTestEnv.waitFor("the files", () -> !screen.loading && screen.fileList.size() == 2);
		// This account already has two files on the server; position 1 is the work plan.
		operation(screen, 1, "分享");
		SelectContactActivity picker = (SelectContactActivity) MoaTestEnv.follow(screen);
		// The picker is opened with result type 4 and at most one choice.
		assertEquals(4, picker.getIntent().getIntExtra("param_intent_result_type", -1));
		assertEquals(1, picker.getIntent().getIntExtra("param_intent_choice_maxnum", -1));

		Person lina = new Person();
		lina.mUid = "10002";
		lina.mName = "李娜";
		// Calls the picker's single-choice handler directly, with a Person that carries only an id
		// and a name.
		picker.onClickSingleDisplay(lina);
		MoaTestEnv.idle();
		android.app.Dialog share = ShadowDialog.getLatestDialog();
		// The share dialog labels the content as a file, followed by the file's name.
		assertEquals("[文件] 2024年二季度工作计划.txt", text(share, R.id.share_dialog_content_tv));
		share.findViewById(R.id.share_prompt_dialog_positive_btn).performClick();
		MoaTestEnv.idle();
		assertTrue(picker.isFinishing());

		final List<Message> sent = new ArrayList<Message>();
		// Reads the latest message (count 1) of the private conversation with 10002. The callback
		// fills sent, which the wait then polls.
		RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "10002", -1, 1,
				new RongIMClient.ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> messages) {
						sent.addAll(messages);
					}

					@Override
					public void onError(RongIMClient.ErrorCode code) {
					}
				});
		MoaTestEnv.waitFor("the message", () -> sent.size() == 1);
		assertTrue(sent.get(0).getContent() instanceof CollectedFileMessage);
		// The encoded content is decoded as UTF-8 and must contain the file's name.
		assertTrue(new String(sent.get(0).getContent().encode(), StandardCharsets.UTF_8).contains("2024年二季度工作计划.txt"));
	}

	/** A tap on a file not yet on the phone downloads it, then opens it in a viewer. */
	@Test
	public void openDownloadsThenOpens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.TextActivity");
		// Registers an activity that handles VIEW of text/plain in the default category, so the
		// open intent has somewhere to resolve.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MoaTestEnv.login("13800138001");
		final MyCollectedFilesActivity screen = MoaTestEnv.start(MyCollectedFilesActivity.class, new Intent());
		MoaTestEnv.waitFor("the files", () -> !screen.loading && screen.fileList.size() == 2);

		// Row 0 opens the preview screen.
		final CollectedFilePreviewActivity preview = (CollectedFilePreviewActivity) WorkScreens.open(screen, WorkScreens.row(screen.recyclerView, 0));
		final TextView button = (TextView) preview.findViewById(R.id.rc_ac_btn_download_button);
		button.performClick();
		MoaTestEnv.waitFor("the download", () -> "打开文件".contentEquals(button.getText()));
		MFileInfo minutes = screen.fileList.get(0);
		// The downloaded file sits at the path FileUtils2 gives for its name and md5.
		assertTrue(new File(FileUtils2.getMyFilePath(minutes.name, minutes.md5)).exists());

		button.performClick();
		// The open intent is read from the application's shadow.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		// The viewer gets the same local path the download wrote.
		assertEquals(FileUtils2.getMyFilePath(minutes.name, minutes.md5), open.getData().getPath());
	}

	/** Opened to choose a file for a web page, the list has no menu and a tap hands the file back and closes. */
	@Test
	public void selectModeHandsTheFileToThePage() {
		// Registered before the tap, so the posted FileAttachment is received; it is unregistered
		// after the tap so it does not outlive the test.
		WebPage page = new WebPage();
		EventBus.getDefault().register(page);
		MoaTestEnv.login("13800138001");
		Intent intent = new Intent().putExtra(MyCollectedFilesActivity.BUNDLE_FROM_TYPE, MyCollectedFilesActivity.BUNDLE_TYPE_SELECTFILE)
				.putExtra(MyCollectedFilesActivity.BUNDLE_SELECTFILE_REQUEST_ID, 2);
		final MyCollectedFilesActivity screen = MoaTestEnv.start(MyCollectedFilesActivity.class, intent);
		MoaTestEnv.waitFor("the files", () -> !screen.loading && screen.fileList.size() == 2);
		View row = WorkScreens.row(screen.recyclerView, 1);
		// In select mode, the row's menu button is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.file_more_operation_iv).getVisibility());

		// The tap posts the file and finishes the screen.
		row.performClick();
		EventBus.getDefault().unregister(page);
		assertEquals(1, page.picked.size());
		assertEquals(2, page.picked.get(0).index);
		assertEquals("2024年二季度工作计划.txt", page.picked.get(0).fileInfo.name);
		assertTrue(screen.isFinishing());
	}

	/** Stands for the web page that asked for a file (CustomBrowserActivity takes the same event). */
	public static class WebPage {
		/**
		 * Collects every FileAttachment posted while it is registered.
		 */
		final List<FileHolders.FileAttachment> picked = new ArrayList<FileHolders.FileAttachment>();

		@Subscribe
		public void onMessageEvent(FileHolders.FileAttachment event) {
			picked.add(event);
		}
	}

	private static void stored(State st, String owner, String name, String content) {
		State.StoredFile f = new State.StoredFile();
		f.owner = owner;
		f.name = name;
		f.bytes = content.getBytes(StandardCharsets.UTF_8);
		// All records share the server's start time as their creation time.
		f.ctime = st.startSec;
		f.listed = true;
		st.store(f);
	}

	private static File localFile(String name, byte[] content) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}

	private static Intent upload(File file) {
		// Write permission is granted before the upload intent is used. The screen reads the file
		// from the path extra.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return new Intent().putExtra("bundle_uploadfile_path", file.getAbsolutePath());
	}

	private static int icon(MyCollectedFilesActivity screen, int position) {
		ImageView icon = (ImageView) WorkScreens.row(screen.recyclerView, position).findViewById(R.id.file_type_iv);
		// Icons are compared by the resource id the drawable was created from.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** Opens the row's menu and picks the entry. */
	private static void operation(MyCollectedFilesActivity screen, int position, String entry) {
		WorkScreens.row(screen.recyclerView, position).findViewById(R.id.file_more_operation_iv).performClick();
		MoaTestEnv.idle();
		// Searches the sheet's rows for the one whose text equals entry, taps it and idles, or
		// fails if no row matches.
		View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_dialog_ll);
		for (int i = 0; i < ((android.view.ViewGroup) sheet).getChildCount(); i++) {
			View item = ((android.view.ViewGroup) sheet).getChildAt(i);
			if (entry.equals(text(item, R.id.bottom_sheet_dialog_item))) {
				item.performClick();
				MoaTestEnv.idle();
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	private static String text(Object parent, int id) {
		// Takes a Dialog or a View as parent, since both can find a child view by id.
		View v = parent instanceof android.app.Dialog ? ((android.app.Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
