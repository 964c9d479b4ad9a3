/*
 * Checks the chat tab's conversation list on a Robolectric main screen backed by the stub server.
 * The list's header row sums up the newest to-do and message seeded into the server state. System
 * conversations collapse into one row that opens a sub-list. Data comes from the server state or a
 * received IM message and goes through the app's asynchronous loading into list views, which are
 * read back via ChatScreens. waitFor polls until that loading lands, and MoaTestEnv.follow reaches
 * the screen a click started.
 */
package com.valtarix.moa.im;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.ConversationActivity;
import com.valtarix.moa.im.ui.SubConversationListActivity;
import com.valtarix.moa.timeformat.TimeFormatter;
import com.valtarix.moa.workflow.WorkScreens;
import com.valtarix.moa.workflow.ui.BacklogActivity;
import com.valtarix.moa.workflow.ui.MessageBoxActivity;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class ConversationListHeaderTest {

	/**
	 * The stub server is started once for the class; every test reaches the same instance through
	 * MoaTestEnv.server().
	 */
	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/** The chat tab's header shows the newest to-do and message with their counts; its rows open the to-dos and the message box. */
	@Test
	public void headerShowsLatestToDoAndMessageAndOpensThem() {
		State st = MoaTestEnv.server().state();
		long now;
		// The state is edited under its own lock, the same one every reader in these tests takes,
		// so the server never sees a half-added task or message.
		synchronized (st) {
			now = st.startSec;
			// createTime is in seconds, taken from the server's start time, so both seeded items
			// are the newest of their kind for user 10001.
			st.tasks.add(WorkScreens.item("id", "32201", "companyId", "102", "userId", "10001", "appId", "12", "name", "审阅合同",
					"summary", "请审阅年度采购合同", "createTime", now));
			st.messages.add(WorkScreens.item("id", "41301", "companyId", "101", "to", Collections.singletonList("10001"),
					"title", "董事会会议通知", "summary", "周一上午开董事会", "msgType", "notice", "icon", "notice", "createTime", now));
		}
		MainActivity main = ChatScreens.main("13800138001");
		ListView list = (ListView) main.findViewById(R.id.rc_list);
		// Position 0 of the adapter is the header row, built straight from the adapter rather than
		// found among the list's children.
		final View header = list.getAdapter().getView(0, null, list);
		// The server's times are seconds but formatTime takes milliseconds, hence the factor: a
		// startSec of 1000 becomes 1000000 ms.
		final String time = TimeFormatter.formatTime(now * 1000L, main);
		// Each expected string is the whole row as ChatScreens.texts renders it, so count, label,
		// time and title must all match at once.
		MoaTestEnv.waitFor("the header", () -> ("6|待办|" + time + "|审阅合同").equals(ChatScreens.texts(header.findViewById(R.id.ll_message_list_backlog)))
				&& ("7|提醒|" + time + "|董事会会议通知").equals(ChatScreens.texts(header.findViewById(R.id.ll_message_list_alarm))));

		Activity backlog = WorkScreens.open(main, header.findViewById(R.id.ll_message_list_backlog));
		assertEquals(BacklogActivity.class, backlog.getClass());
		Activity box = WorkScreens.open(main, header.findViewById(R.id.ll_message_list_alarm));
		assertEquals(MessageBoxActivity.class, box.getClass());
	}

	/** System conversations gather into one row, which opens their own list; a row there opens the chat. */
	@Test
	public void systemConversationsGatherIntoRowThatListsThem() {
		MainActivity main = ChatScreens.main("13800138005");
		ListView list = (ListView) main.findViewById(R.id.rc_list);
		Message notice = ChatScreens.receive("system", Conversation.ConversationType.SYSTEM, "10005", TextMessage.obtain("系统将于今晚维护"));
		String time = TimeFormatter.formatTime(notice.getSentTime(), main);
		MoaTestEnv.waitFor("the gathered row", () -> ("[系统消息|" + time + "|系统将于今晚维护|1]").equals(ChatScreens.conversations(list).toString()));

		// Position 1 is the first row after the header, and the gathered system row is the only
		// conversation there.
		list.performItemClick(null, 1, 1);
		SubConversationListActivity sub = (SubConversationListActivity) MoaTestEnv.follow(main);
		assertEquals("系统消息", ((TextView) sub.findViewById(R.id.tv_title)).getText().toString());
		ListView subList = (ListView) sub.findViewById(R.id.rc_list);
		MoaTestEnv.waitFor("the system conversation", () -> ("[system|" + time + "|系统将于今晚维护|1]").equals(ChatScreens.conversations(subList).toString()));
		// The sub-list carries no header, so its first conversation sits at position 0.
		assertEquals(0, subList.getHeaderViewsCount());
		subList.performItemClick(null, 0, 0);
		assertEquals(ConversationActivity.class, MoaTestEnv.follow(sub).getClass());

		// back on the chat tab the row gathers again
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		// Pausing and resuming the main screen after the chat makes it reload its list; idle lets
		// that reload finish before the row is tapped again.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		MoaTestEnv.idle();
		list.performItemClick(null, 1, 1);
		assertEquals(SubConversationListActivity.class, MoaTestEnv.follow(main).getClass());
	}
}
