/*
 * Exercises the conversation screen opened through ChatScreens against the stub server and the
 * RongStore IM store. Messages from others are filed with ChatScreens.receive. The screen's rows
 * are read as texts joined by "|". Sent messages are checked through latest, or on the server's
 * State for uploads. The picture and file pickers start from the intent the plugin grid fires.
 * Their results are passed back to the chat with receiveResult, and the test waits for the message
 * to reach the SENT status.
 */
package com.valtarix.moa.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.ConversationActivity;
import com.valtarix.moa.fileview.FileManagerActivity;
import com.valtarix.moa.im.ui.MessageListFragment;
import com.valtarix.moa.photoview.MediaStorePictures;
import com.valtarix.moa.photoview.PicturePreviewActivity;
import com.valtarix.moa.photoview.PictureSelectorActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

import stub.server.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
	private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/** The latest 20 messages, older ones when pulled to the top; what comes in, is read or recalled shows at once. */
	@Test
	public void historyPagesNewMessagesReadReceiptsAndRecallsShow() {
		MoaTestEnv.login("13800138001");
		// 25 messages, so the first page of 20 leaves five older ones to load.
		for (int i = 1; i <= 25; i++) {
			ChatScreens.receive("10002", PRIVATE, "10001", TextMessage.obtain("消息" + i));
		}
		ConversationActivity chat = ChatScreens.chat(PRIVATE, "10002", "李娜");
		ListView list = (ListView) chat.findViewById(R.id.rc_list);
		List<String> rows = ChatScreens.rows(list);
		assertEquals(20, rows.size());
		// The first page holds messages 6 to 25; a row ends with the text because other row texts
		// come before it.
		assertTrue(rows.toString(), rows.get(0).endsWith("消息6"));

		list.setSelection(0);
		// The layout pass in rows makes the selection take effect before the idle scroll state is
		// reported, and that report loads the older page.
		ChatScreens.rows(list);
		messageList(chat).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		MoaTestEnv.idle();
		rows = ChatScreens.rows(list);
		assertEquals(25, rows.size());
		assertTrue(rows.toString(), rows.get(0).endsWith("消息1"));

		Message incoming = ChatScreens.receive("10002", PRIVATE, "10001", TextMessage.obtain("在吗"));
		send(chat, "在的");
		rows = ChatScreens.rows(list);
		// After 25 history rows the incoming message is row 25 and the reply row 26. Our own
		// message shows only its text.
		assertTrue(rows.get(25).endsWith("在吗"));
		assertEquals("在的", rows.get(26));
		// An open chat marks incoming messages read, so the unread count stays 0.
		assertEquals(0, RongIMClient.getInstance().getConversation(PRIVATE, "10002").getUnreadMessageCount());

		// The other side reads our messages; the read receipt puts "已读" before the reply's text.
		RongStore.markRead("10002", PRIVATE, "10001");
		MoaTestEnv.idle();
		assertEquals("已读|在的", ChatScreens.rows(list).get(26));

		// Recalling the incoming message replaces its row with a notice.
		RongStore.recall("10002", incoming.getUId());
		MoaTestEnv.idle();
		assertEquals("李娜 撤回了一条消息", ChatScreens.rows(list).get(25));
	}

	/** Typed text and a picked emoji go out as one text message. */
	@Test
	public void textWithEmojiIsSent() {
		MoaTestEnv.login("13800138003");
		ConversationActivity chat = ChatScreens.chat(PRIVATE, "10004", "刘洋");
		EditText edit = (EditText) chat.findViewById(R.id.rc_edit_text);
		edit.setText("收到");
		// The cursor goes after the two characters of "收到", so the emoji is inserted after them.
		edit.setSelection(2);
		chat.findViewById(R.id.rc_switcher1).performClick();
		View root = chat.getWindow().getDecorView();
		// The emoji board has no child views until it is laid out, so the grid item could not be
		// clicked.
		ChatScreens.layout(root);
		GridView page = first(root, GridView.class, R.id.rc_input_extension);
		page.performItemClick(page.getChildAt(0), 0, 0);
		chat.findViewById(R.id.rc_send).performClick();
		MoaTestEnv.idle();

		// Sending clears the input.
		assertEquals("", edit.getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.rc_list);
		assertTrue(ChatScreens.rows(list).get(0).endsWith("|收到[微笑]"));
		Message sent = latest("10004");
		assertEquals("收到[微笑]", ((TextMessage) sent.getContent()).getContent());
		assertEquals(Message.SentStatus.SENT, sent.getSentStatus());
	}

	/** A picture ticked in the picker, previewed with "original" on, goes out unscaled. */
	@Test
	public void pickedPictureIsSentAsTheOriginal() throws Exception {
		MediaStorePictures.install();
		File picture = MediaStorePictures.add("DCIM/Camera", "IMG_0001.png", 1600, 1200, 0xff2d8cf0);
		// Without this permission the picker cannot read the pictures.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		MoaTestEnv.login("13800138005");
		ConversationActivity chat = ChatScreens.chat(PRIVATE, "10006", "赵敏");

		Intent pick = plugin(chat, 0);
		PictureSelectorActivity picker = MoaTestEnv.start(PictureSelectorActivity.class, pick);
		GridView grid = (GridView) picker.findViewById(R.id.gridlist);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.checkbox).performClick();
		picker.findViewById(R.id.preview).performClick();
		Intent previewIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
		PicturePreviewActivity preview = MoaTestEnv.start(PicturePreviewActivity.class, previewIntent);
		// Turns "original" on; back ends the preview with a result, which is passed to the picker
		// by hand.
		preview.findViewById(R.id.origin_check).performClick();
		preview.findViewById(R.id.back).performClick();
		shadowOf(picker).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		picker.findViewById(R.id.send).performClick();
		shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		MoaTestEnv.waitFor("the picture sent", () -> latest("10006") != null && latest("10006").getSentStatus() == Message.SentStatus.SENT);

		ImageMessage sent = (ImageMessage) latest("10006").getContent();
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// The third path segment of the remote URI is the key of the upload in the server's
			// files.
			State.StoredFile uploaded = st.files.get(sent.getRemoteUri().getPathSegments().get(2));
			assertEquals("10005", uploaded.owner);
			// The stored bytes match the picture file exactly, so it was sent unscaled.
			assertEquals(picture.length(), uploaded.bytes.length);
		}
		ListView list = (ListView) chat.findViewById(R.id.rc_list);
		assertEquals(1, list.getAdapter().getCount());
	}

	/** A file ticked in the file manager goes out as a file message with its name and size. */
	@Test
	public void pickedFileIsSent() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "报价单.pdf");
		file.getParentFile().mkdirs();
		// 1536 bytes, shown as 1.50KB (1536 / 1024).
		Files.write(file.toPath(), new byte[1536]);
		MoaTestEnv.login("13800138004");
		ConversationActivity chat = ChatScreens.chat(PRIVATE, "10005", "陈静");

		Intent pick = plugin(chat, 1);
		FileManagerActivity files = MoaTestEnv.start(FileManagerActivity.class, pick);
		ListView entries = (ListView) files.findViewById(R.id.rc_fm_lv_storage_folder_list_files);
		int at = ChatScreens.rows(entries).indexOf("报价单.pdf|文件大小：1.50KB");
		// A null view is enough here; the click at that position ticks the entry.
		entries.performItemClick(null, at, at);
		files.findViewById(R.id.rc_ad_tv_file_list_select_state).performClick();
		shadowOf(chat).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		MoaTestEnv.waitFor("the file sent", () -> latest("10005") != null && latest("10005").getSentStatus() == Message.SentStatus.SENT);

		FileMessage sent = (FileMessage) latest("10005").getContent();
		assertEquals("报价单.pdf", sent.getName());
		// The message's file URL is a local path to the same 1536 bytes.
		assertEquals(1536, new File(sent.getFileUrl().getPath()).length());
		assertTrue(ChatScreens.rows((ListView) chat.findViewById(R.id.rc_list)).get(0).endsWith("报价单.pdf|1.50KB"));
	}

	/** Opens the input bar's plugin grid and taps the plugin; answers the activity it starts for a result. */
	static Intent plugin(ConversationActivity chat, int position) {
		// The switch opens the plugin grid, which needs a layout pass before it has children to
		// click.
		chat.findViewById(R.id.rc_input_switch).performClick();
		View root = chat.getWindow().getDecorView();
		ChatScreens.layout(root);
		GridView plugins = first(root, GridView.class, R.id.rc_input_extension);
		plugins.performItemClick(plugins.getChildAt(position), position, position);
		return shadowOf(chat).getNextStartedActivityForResult().intent;
	}

	static void send(ConversationActivity chat, String text) {
		((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
		chat.findViewById(R.id.rc_send).performClick();
		MoaTestEnv.idle();
	}

	/**
	 * The conversation fragment is the activity's first fragment; the message list is its child in
	 * rc_content.
	 */
	static MessageListFragment messageList(ConversationActivity chat) {
		Fragment conversation = chat.getSupportFragmentManager().getFragments().get(0);
		return (MessageListFragment) conversation.getChildFragmentManager().findFragmentById(R.id.rc_content);
	}

	/** The latest message of the user's private chat with targetId, as the IM store holds it. */
	static Message latest(String targetId) {
		final List<Message> out = new ArrayList<>();
		// Asks for one message starting from the newest (-1). The callback runs during the idle
		// below; an error leaves the list empty, so null is returned.
		RongIMClient.getInstance().getHistoryMessages(PRIVATE, targetId, -1, 1, new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> messages) {
				out.addAll(messages);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
		MoaTestEnv.idle();
		return out.isEmpty() ? null : out.get(0);
	}

	private static <T extends View> T first(View root, Class<T> type, int under) {
		return find(root.findViewById(under), type);
	}

	/**
	 * Depth-first over the view tree. A hidden view of the type is skipped, but its children are
	 * still searched.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
