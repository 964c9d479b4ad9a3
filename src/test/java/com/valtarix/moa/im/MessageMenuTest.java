package com.valtarix.moa.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.fileview.FilePreviewActivity;
import com.valtarix.moa.im.data.CollectedFileMessage;
import com.valtarix.moa.im.data.MImageInfo;
import com.valtarix.moa.im.ui.ConversationActivity;
import com.valtarix.moa.photoview.PicturePagerActivity;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;

import io.rong.imlib.model.Conversation;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageMenuTest {
	private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/** A text's menu copies it to the clipboard and deletes it from the chat and the store. */
	@Test
	public void textIsCopiedAndDeleted() {
		MoaTestEnv.login("13800138001");
		ChatScreens.receive("10002", PRIVATE, "10001", TextMessage.obtain("会议室A301"));
		ConversationActivity chat = ChatScreens.chat(PRIVATE, "10002", "李娜");
		ListView list = (ListView) chat.findViewById(R.id.rc_list);

		ChatScreens.find(row(list, 0), "会议室A301").performLongClick();
		ChatScreens.choose("复制");
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("会议室A301", clipboard.getText().toString());

		ChatScreens.find(row(list, 0), "会议室A301").performLongClick();
		ChatScreens.choose("删除");
		assertEquals(0, list.getAdapter().getCount());
		assertNull(ChatScreenTest.latest("10002"));
	}

	/** A picture opens in the pager, whose menu saves it; the chat's menu forwards it and collects it into my files. */
	@Test
	public void pictureOpensIsSavedForwardedAndCollected() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "报表截图.jpg");
		Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (OutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ImageMessage image = ImageMessage.obtain(Uri.fromFile(picture), Uri.fromFile(picture), true);
		MoaTestEnv.login("13800138003");
		ChatScreens.receive("10003", PRIVATE, "10004", image);
		ConversationActivity chat = ChatScreens.chat(PRIVATE, "10004", "刘洋");
		ListView list = (ListView) chat.findViewById(R.id.rc_list);

		content(list, 0).performClick();
		PicturePagerActivity pager = (PicturePagerActivity) MoaTestEnv.follow(chat);
		ChatScreens.layout(pager.getWindow().getDecorView());
		ImageView photo = (ImageView) pager.findViewById(R.id.rc_photoView);
		MoaTestEnv.waitFor("the picture shown", () -> photo.getDrawable() != null);
		pressLong(photo);
		ChatScreens.choose("保存图片");
		File saved = new File(Environment.getExternalStorageDirectory(), "MOA/Image").listFiles()[0];
		assertEquals(picture.length(), saved.length());

		content(list, 0).performLongClick();
		ChatScreens.choose("转发");
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals(SelectContactActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals(Uri.fromFile(picture).toString(), ((MImageInfo) forward.getSerializableExtra("param_intent_from_mimage")).mLocalUri);

		content(list, 0).performLongClick();
		ChatScreens.choose("收藏");
		MoaTestEnv.waitFor("the picture collected", () -> "已收藏至我的文件!".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(myFile("10003", "报表截图.jpg", (int) picture.length()));
	}

	/** A file is downloaded and opened; a file shared from my files is collected and forwarded. */
	@Test
	public void fileIsDownloadedOpenedCollectedAndForwarded() throws Exception {
		File upload = new File(RuntimeEnvironment.getApplication().getCacheDir(), "合同.pdf");
		Files.write(upload.toPath(), new byte[3000]);
		FileMessage file = FileMessage.obtain(Uri.fromFile(upload));
		file.setFileUrl(Uri.fromFile(upload));
		ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.ViewerActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType("application/pdf");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
		State st = MoaTestEnv.server().state();
		String sharedUrl;
		synchronized (st) {
			State.StoredFile stored = new State.StoredFile();
			stored.name = "周报.docx";
			stored.owner = "10006";
			stored.bytes = new byte[512];
			st.store(stored);
			sharedUrl = MoaTestEnv.server().url() + "/file/download/" + stored.id + "/%E5%91%A8%E6%8A%A5.docx";
		}
		JSONObject shared = new JSONObject().put("fileType", "docx").put("fileName", "周报.docx").put("fileUrl", sharedUrl).put("fileSize", "512").put("fileMd5", "");
		MoaTestEnv.login("13900139006");
		ChatScreens.receive("10007", PRIVATE, "10006", file);
		ChatScreens.receive("10007", PRIVATE, "10006", new CollectedFileMessage(shared.toString().getBytes("UTF-8")));
		ConversationActivity chat = ChatScreens.chat(PRIVATE, "10007", "孙磊");
		ListView list = (ListView) chat.findViewById(R.id.rc_list);

		content(list, 0).performClick();
		FilePreviewActivity preview = (FilePreviewActivity) MoaTestEnv.follow(chat);
		preview.findViewById(R.id.rc_ac_btn_download_button).performClick();
		MoaTestEnv.waitFor("the download", () -> "打开文件".equals(((android.widget.Button) preview.findViewById(R.id.rc_ac_btn_download_button)).getText().toString())
				&& preview.findViewById(R.id.rc_ac_btn_download_button).getVisibility() == View.VISIBLE);
		preview.findViewById(R.id.rc_ac_btn_download_button).performClick();
		Intent opened = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(3000, new File(opened.getData().getPath()).length());

		content(list, 1).performLongClick();
		ChatScreens.choose("收藏");
		MoaTestEnv.waitFor("the file collected", () -> myFile("10006", "周报.docx", 512) != null);
		content(list, 1).performLongClick();
		ChatScreens.choose("转发");
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals(SelectContactActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals(sharedUrl, ((MFileInfo) forward.getSerializableExtra("param_intent_from_mfile")).url);
	}

	/** A finger held on the view (for views that see long presses through a gesture detector). */
	static void pressLong(View v) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		v.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The view of the list's row, bound as the list binds it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The message's content view in the list's row (the view its provider made), bound as the list binds it. */
	static View content(ListView list, int position) {
		ViewGroup container = (ViewGroup) row(list, position).findViewById(R.id.rc_content);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				return container.getChildAt(i);
			}
		}
		return null;
	}

	/** The user's listed file of that name and size on the server, or null. */
	static State.StoredFile myFile(String owner, String name, int size) {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			for (State.StoredFile f : st.files.values()) {
				if (f.listed && owner.equals(f.owner) && name.equals(f.name) && f.bytes != null && f.bytes.length == size) {
					return f;
				}
			}
		}
		return null;
	}
}
