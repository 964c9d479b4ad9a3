/*
 * Covers the group detail screen: the owner adds and removes members, and a member uses the
 * switches, clears, renames, reports and quits. It also covers the group's QR card. The static
 * helpers open the screen through the chat, read the member grid and look into the stub server's
 * state under its lock; FriendDetailTest reuses person, members and reported. Native graphics mode
 * gives real bitmaps, so the QR card can be decoded with ZXing and compared with the code the
 * server handed out.
 */
package com.valtarix.moa.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.im.ui.ConversationActivity;
import com.valtarix.moa.im.ui.GroupDetailActivity;
import com.valtarix.moa.im.ui.GroupQRCodeActivity;
import com.valtarix.moa.im.ui.GroupRenameActivity;
import com.valtarix.moa.im.ui.InfromActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupDetailTest {
	private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/** The owner sees the members with add and remove cells; a member added or removed shows in the grid and on the server. */
	@Test
	public void ownerAddsAndRemovesMembers() {
		ChatScreens.main("13800138003");
		GroupDetailActivity detail = detail("20001", "移动端项目组");
		GridView grid = (GridView) detail.findViewById(R.id.gridview_group_member);
		// Four members, followed by two empty-named cells: the add and remove cells the owner
		// gets.
		MoaTestEnv.waitFor("the members", () -> "[王强, 张伟, 刘洋, 李娜, , ]".equals(names(grid).toString()));

		// With four members the add cell sits at position 4.
		cell(grid, 4).findViewById(R.id.iv_avatar).performClick();
		SelectContactActivity picker = (SelectContactActivity) MoaTestEnv.follow(detail);
		picker.putPerson(person("10005", "陈静"));
		picker.findViewById(R.id.select_contact_ok).performClick();
		// One more member moves the add cell to 5 and the remove cell to 6.
		MoaTestEnv.waitFor("陈静 in the grid", () -> "[王强, 张伟, 刘洋, 李娜, 陈静, , ]".equals(names(grid).toString()));

		// Position 6 is now the remove cell; the picked person is removed only after the
		// confirming dialog.
		cell(grid, 6).findViewById(R.id.iv_avatar).performClick();
		picker = (SelectContactActivity) MoaTestEnv.follow(detail);
		picker.putPerson(person("10002", "李娜"));
		picker.findViewById(R.id.select_contact_ok).performClick();
		ChatScreens.choose("确定");
		MoaTestEnv.waitFor("李娜 out of the grid", () -> !names(grid).contains("李娜"));
		// The server keeps members in the order they joined: 10002 is gone and 10005 is at the
		// end.
		assertEquals("[10003, 10001, 10004, 10005]", members("20001").toString());
	}

	/** A member mutes, pins and collects the group, clears its history, renames it, reports it and quits it. */
	@Test
	public void memberSetsSwitchesClearsRenamesReportsAndQuits() {
		MoaTestEnv.login("13800138001");
		ChatScreens.receive("10006", GROUP, "20002", TextMessage.obtain("本月目标已完成"));
		GroupDetailActivity detail = detail("20002", "华东区销售群");
		GridView grid = (GridView) detail.findViewById(R.id.gridview_group_member);
		// Three members and a single empty cell: a member who is not the owner gets the add cell
		// but no remove cell.
		MoaTestEnv.waitFor("the members", () -> "[赵敏, 孙磊, 张伟, ]".equals(names(grid).toString()));

		detail.findViewById(R.id.sw_group_notfaction).performClick();
		detail.findViewById(R.id.sw_group_top).performClick();
		detail.findViewById(R.id.sw_group_collection).performClick();
		MoaTestEnv.waitFor("the group collected", () -> collected("10001").contains("20002"));
		Conversation conversation = RongIMClient.getInstance().getConversation(GROUP, "20002");
		assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, conversation.getNotificationStatus());
		assertTrue(conversation.isTop());

		detail.findViewById(R.id.ll_group_clean).performClick();
		ChatScreens.choose("确定");
		// Clearing leaves the conversation with no latest message, which is why a message was
		// received first.
		assertNull(RongIMClient.getInstance().getConversation(GROUP, "20002").getLatestMessage());

		detail.findViewById(R.id.ll_group_name).performClick();
		GroupRenameActivity rename = (GroupRenameActivity) MoaTestEnv.follow(detail);
		assertEquals("华东区销售群", ((EditText) rename.findViewById(R.id.group_rename_et)).getText().toString());
		((EditText) rename.findViewById(R.id.group_rename_et)).setText("华东区销售二群");
		rename.getBtn_right_text().performClick();
		MoaTestEnv.waitFor("the rename", () -> rename.isFinishing());
		// Robolectric does not deliver results between activities, so the rename screen's result
		// code and intent are handed to the detail screen along with the request intent it
		// started.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		TextView name = (TextView) detail.findViewById(R.id.group_name_tv);
		MoaTestEnv.waitFor("the new name", () -> "华东区销售二群".equals(name.getText().toString()));
		// The new name must reach both the screen and the server's group.
		assertEquals("华东区销售二群", group("20002").name);

		detail.findViewById(R.id.ll_group_inform).performClick();
		InfromActivity inform = (InfromActivity) MoaTestEnv.follow(detail);
		ListView reasons = (ListView) inform.findViewById(R.id.lv_inform_content);
		// Row 2 of the reasons list is picked.
		reasons.performItemClick(null, 2, 2);
		inform.getBtn_right_text().performClick();
		MoaTestEnv.waitFor("the report", () -> reported("group", "20002", "广告骚扰"));

		detail.findViewById(R.id.group_quit).performClick();
		ChatScreens.choose("确定");
		MoaTestEnv.waitFor("the quit", () -> detail.isFinishing());
		assertFalse(members("20002").contains("10001"));
		// Quitting removes the user from the server's members and drops the conversation from the
		// IM client.
		assertNull(RongIMClient.getInstance().getConversation(GROUP, "20002"));
	}

	/** The QR card shows the code the server gave for the group; a long press saves the card. */
	@Test
	public void qrCardShowsTheGroupsCodeAndIsSaved() throws Exception {
		// Saving the card writes to external storage, which needs the permission and a mounted
		// state.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MoaTestEnv.login("13800138004");
		GroupDetailActivity detail = detail("20001", "移动端项目组");
		detail.findViewById(R.id.ll_group_code).performClick();
		GroupQRCodeActivity card = (GroupQRCodeActivity) MoaTestEnv.follow(detail);
		ImageView code = (ImageView) card.findViewById(R.id.iv_code);
		MoaTestEnv.waitFor("the code", () -> code.getDrawable() instanceof BitmapDrawable);

		String text = decode(((BitmapDrawable) code.getDrawable()).getBitmap());
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// The decoded text is a key in the server's QR code map, and the first element of its
			// value is the group id.
			assertEquals("20001", st.qrCodes.get(text)[0]);
		}
		assertEquals("移动端项目组", ((TextView) card.findViewById(R.id.tv_group_name)).getText().toString());
		assertTrue(((TextView) card.findViewById(R.id.tv_code_valid_time)).getText().toString().contains("有效"));

		ChatScreens.layout(card.getWindow().getDecorView());
		// A long press on the card asks to save it; confirming writes exactly one non-empty image
		// file under DCIM/MOA/Image.
		card.findViewById(R.id.ll_qr_code).performLongClick();
		ChatScreens.choose("确定");
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MOA/Image").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);
	}

	/** Opens the group's chat, then its detail screen through the chat's "more" button. */
	static GroupDetailActivity detail(String groupId, String name) {
		ConversationActivity chat = ChatScreens.chat(GROUP, groupId, name);
		// The more button only shows once the group's info has loaded, so the test waits for it
		// before clicking.
		MoaTestEnv.waitFor("the group known", () -> chat.getBtn_right_image().getVisibility() == View.VISIBLE);
		chat.getBtn_right_image().performClick();
		// The detail screen is started from the intent the chat passed to its start-for-result,
		// since Robolectric does not start it.
		Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
		return MoaTestEnv.start(GroupDetailActivity.class, intent);
	}

	/** A person as the picker's lists hand them to it. */
	static Person person(String uid, String name) {
		// Only the id and the real name are set; the picker needs nothing else here.
		Person person = new Person();
		person.mUid = uid;
		person.mRealName = name;
		return person;
	}

	/**
	 * Builds a fresh view for the position from the adapter, so it reflects the adapter's current
	 * data, not whatever is on screen.
	 */
	static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	/** The names under the grid's cells (empty for the add and remove cells). */
	static List<String> names(GridView grid) {
		List<String> names = new ArrayList<>();
		// One name per adapter item, including the empty names of the add and remove cells.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((TextView) cell(grid, i).findViewById(R.id.tv_username)).getText().toString());
		}
		return names;
	}

	static State.Group group(String id) {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// Returns the live Group object from the state, not a copy, so its fields can change
			// after the lock is released.
			return st.groups.get(id);
		}
	}

	static List<String> members(String groupId) {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// A copy made under the lock, so a later check sees a fixed list.
			return new ArrayList<>(st.groups.get(groupId).members);
		}
	}

	static List<String> collected(String userId) {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			return new ArrayList<>(st.users.get(userId).collectedGroups);
		}
	}

	static boolean reported(String type, String id, String reason) {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			// Type, id and reason each only have to appear somewhere in the printed list of
			// reports, not necessarily in the same report.
			return st.reports.toString().contains(type) && st.reports.toString().contains(id) && st.reports.toString().contains(reason);
		}
	}

	static String decode(Bitmap bitmap) throws Exception {
		// getPixels fills the array row by row, with a stride equal to the width, which is the
		// layout RGBLuminanceSource expects.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// PURE_BARCODE tells the reader the image holds only the code, so it skips searching for
		// it; decode throws if no code is found.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}
}
