/*
 * Robolectric tests of the message box: loading newest first, paging back, refreshing on an IM
 * command, marking as read, and keeping the box per user. The first test fills the server with 104
 * messages through the message helper, then drives the fragment by scrolling, sending a command
 * and tapping a row. The second test checks the per-user saved file across logins with another
 * user in between. Sign-out after each test keeps users apart.
 */
package com.valtarix.moa.workflow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.valtarix.android.foundation.utility.OBPathUtil;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.webview.CustomBrowserActivity;
import com.valtarix.moa.workflow.WorkScreens;
import com.valtarix.moa.workflow.manager.MessageBoxManager;

import io.rong.imlib.RongStore;
import io.rong.imlib.model.Conversation;
import io.rong.message.CommandMessage;

import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		AccountInfoManager.INSTANCE.logout();
	}

	/**
	 * The box opens on the newest hundred messages, scrolling to the end brings the older ones, a refresh
	 * puts a newer one on top; a tap marks it read and opens its page.
	 */
	@Test
	public void latestOlderOnScrollNewerOnRefreshAndReadOnTap() {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			for (int i = 0; i < 104; i++) {
				// createTime rises with i, up to startSec - 1, so 41103 is the newest message.
				st.messages.add(message(41000 + i, st.startSec - 104 + i));
			}
		}
		MoaTestEnv.startMain("13800138004");
		MessageBoxActivity screen = MoaTestEnv.start(MessageBoxActivity.class, null);
		final MessageBoxFragment huaxin = (MessageBoxFragment) screen.fragments.get(0);
		// The first load stops at 100 messages, newest first.
		MoaTestEnv.waitFor("the newest messages", () -> huaxin.messages.size() == 100);
		assertEquals("41103", huaxin.messages.get(0).id);

		WorkScreens.scrollToEnd(huaxin.recyclerView);
		// 107 means the 104 added messages plus 3 the server already held for this user; the
		// oldest of them is 40001, and isEnd marks that none remain.
		MoaTestEnv.waitFor("the older messages", () -> huaxin.messages.size() == 107);
		assertTrue(huaxin.isEnd);
		assertEquals("40001", huaxin.messages.get(106).id);

		synchronized (st) {
			// Its createTime of startSec is newer than every message added so far.
			st.messages.add(message(41200, st.startSec));
		}
		// A notifyMsg command sent to user 10004 through the IM stub makes the box fetch newer
		// messages.
		RongStore.send("system", Conversation.ConversationType.SYSTEM, "10004", CommandMessage.obtain("notifyMsg", ""));
		MoaTestEnv.waitFor("the newer message", () -> huaxin.messages.size() == 108);
		// The unread count is 0 after this refresh, even though the new message has not been
		// tapped yet.
		assertEquals(0, MessageBoxManager.getInstance().getUnreadCount());

		View newest = WorkScreens.row(huaxin.recyclerView, 0);
		assertEquals("消息41200", WorkScreens.text(newest, R.id.tv_message_box_title));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.img_message_box_read).getVisibility());
		newest.performClick();
		MoaTestEnv.idle();
		// The read flag is stored in the manager's box for company 101, not only in the row.
		assertTrue(MessageBoxManager.getInstance().getMessageBox().data.get("101").messages.get(0).isRead);
		assertEquals(View.GONE, WorkScreens.row(huaxin.recyclerView, 0).findViewById(R.id.img_message_box_read).getVisibility());
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(CustomBrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(MoaTestEnv.server().url() + "/web/message?id=41200", page.getStringExtra("url"));
	}

	/** The box is kept per user: another user sees none of it, and its owner finds it again after logging in. */
	@Test
	public void keptPerUser() {
		MoaTestEnv.startMain("13800138002");
		MoaTestEnv.waitFor("the messages", () -> MessageBoxManager.getInstance().getMessageBox() != null
				&& MessageBoxManager.getInstance().getMessageBox().data.get("101").messages.size() == 4);
		// The box is saved in a file under the user's id, 10002.
		final File saved = new File(OBPathUtil.getFullPath("10002/messageBoxData_v2.d", OBPathUtil.PATH_TO_ROOT));
		// Waits until the file is written, so the later login has something to read.
		MoaTestEnv.waitFor("the saved box", () -> saved.length() > 0);
		AccountInfoManager.INSTANCE.logout();

		MoaTestEnv.login("13900139007");
		assertNull(MessageBoxManager.getInstance().getMessageBox());
		AccountInfoManager.INSTANCE.logout();

		MoaTestEnv.login("13800138002");
		// On logging in again, the box is back straight away, newest message first, without
		// waiting on a fetch.
		assertEquals("40005", MessageBoxManager.getInstance().getMessageBox().data.get("101").messages.get(0).id);
	}

	/**
	 * Builds a notice for company 101 addressed to user 10004, with its id in the title and
	 * summary.
	 */
	private static java.util.Map<String, Object> message(int id, long createTime) {
		return WorkScreens.item("id", String.valueOf(id), "companyId", "101", "to", java.util.Collections.singletonList("10004"),
				"title", "消息" + id, "summary", "第" + id + "号消息", "msgType", "notice", "icon", "notice", "createTime", createTime);
	}
}
