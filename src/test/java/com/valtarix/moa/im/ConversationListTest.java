/*
 * Drives the chat tab's conversation list from end to end. Received private messages become rows,
 * newest first, with unread counts and a tab badge. The long-press menu pins and deletes rows, and
 * opening a chat clears the unread count and leaves a draft. Where it can, each step is checked
 * twice: on the list as ChatScreens reads it and in the IM client's own conversation store.
 */
package com.valtarix.moa.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.ConversationActivity;
import com.valtarix.moa.timeformat.TimeFormatter;
import com.valtarix.moa.widget.BadgeView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	@Test
	public void listShowsLatestMessagesUnreadAndDraftsPinsRemovesAndOpens() {
		MainActivity main = ChatScreens.main("13700137008");
		ListView list = (ListView) main.findViewById(R.id.rc_list);
		BadgeView badge = (BadgeView) main.findViewById(R.id.badgeview_chat);
		ChatScreens.receive("10002", Conversation.ConversationType.PRIVATE, "10008", TextMessage.obtain("周五交周报"));
		Message last = ChatScreens.receive("10002", Conversation.ConversationType.PRIVATE, "10008", TextMessage.obtain("别忘了"));
		// Two messages from 10002, then a later one from 10001: 10001's row comes first with 1
		// unread, and 10002's row shows its last text with 2 unread.
		Message latest = ChatScreens.receive("10001", Conversation.ConversationType.PRIVATE, "10008", TextMessage.obtain("收到请回复"));

		String time = TimeFormatter.formatTime(last.getSentTime(), main);
		String rows = "[张伟|" + TimeFormatter.formatTime(latest.getSentTime(), main) + "|收到请回复|1, 李娜|" + time + "|别忘了|2]";
		MoaTestEnv.waitFor("the rows with names", () -> rows.equals(ChatScreens.conversations(list).toString()));
		// The badge sums the unread counts: 1 + 2 gives "3".
		MoaTestEnv.waitFor("the badge", () -> "3".contentEquals(badge.getText()));

		// long press: 李娜 pinned goes first; 张伟 removed
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		ChatScreens.choose("置顶聊天");
		assertEquals("[李娜|" + time + "|别忘了|2, 张伟|" + TimeFormatter.formatTime(latest.getSentTime(), main) + "|收到请回复|1]", ChatScreens.conversations(list).toString());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		ChatScreens.choose("删除聊天");
		assertEquals("[李娜|" + time + "|别忘了|2]", ChatScreens.conversations(list).toString());
		assertTrue(RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "10002").isTop());
		assertEquals(null, RongIMClient.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "10001"));

		// a tap opens the chat, which reads it: the badge goes; a text left in the field is the draft
		list.performItemClick(null, 1, 1);
		ConversationActivity chat = (ConversationActivity) MoaTestEnv.follow(main);
		// The only row left is the pinned one at position 1; once its chat has read the messages,
		// no unread count remains for the badge.
		MoaTestEnv.waitFor("the badge cleared", () -> badge.getVisibility() != android.view.View.VISIBLE);
		((EditText) chat.findViewById(R.id.rc_edit_text)).setText("周五见");
		// Pausing the chat stores the field's text as the conversation's draft; the main screen's
		// pause and resume then reload the list, so the row shows the draft with no unread count.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
		MoaTestEnv.idle();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		MoaTestEnv.idle();
		assertEquals("[李娜|" + time + "|[草稿]周五见]", ChatScreens.conversations(list).toString());
	}
}
