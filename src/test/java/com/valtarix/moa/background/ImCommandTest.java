/*
 * Checks how the app reacts to IM traffic that is not chat: command messages from the server that
 * make it reload data, and pushes that may raise a system notification. Each test logs in against
 * the stub server, changes the server's shared state or the notice settings, then waits for the
 * app's managers, views or notification shade to reach the expected values.
 */
package com.valtarix.moa.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valtarix.moa.MainActivity;
import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.personal.NotificationSettingManager;
import com.valtarix.moa.widget.BadgeView;
import com.valtarix.moa.workflow.data.BacklogData;
import com.valtarix.moa.workflow.manager.BacklogManager;
import com.valtarix.moa.workflow.manager.MessageBoxManager;

import io.rong.imlib.RongStore;
import io.rong.imlib.model.Conversation;
import io.rong.message.CommandMessage;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class ImCommandTest {

	@BeforeClass
	public static void server() {
		// Started once for the class, so the server and its state stay up across all tests here.
		MoaTestEnv.server();
	}

	@After
	public void logout() {
		// Logging out after each test keeps one account from leaking into the next test, which
		// logs in on its own.
		AccountInfoManager.INSTANCE.logout();
	}

	/** The server's notifyTodo and notifyMsg commands fetch the to-dos and the message box again. */
	@Test
	public void notifyTodoAndNotifyMsgRefreshToDosAndMessageBox() {
		MainActivity main = MoaTestEnv.startMain("13800138003");
		// Waits for the counts the stub server starts with, 1 to-do and 4 unread messages, so each
		// later command can be seen to add exactly one.
		MoaTestEnv.waitFor("to-dos and messages", () -> toDos() == 1 && MessageBoxManager.getInstance().getUnreadCount() == 4);
		State st = MoaTestEnv.server().state();
		// The server reads this state on its own thread, so additions are made under the state's
		// lock.
		synchronized (st) {
			// The new to-do targets user 10003 and the new message is addressed to "*"; both take
			// the server's start time.
			st.tasks.add(item("id", "32102", "companyId", "101", "userId", "10003", "appId", "12", "name", "提交月报",
					"summary", "请提交本月工作总结", "createTime", st.startSec));
			st.messages.add(item("id", "40009", "companyId", "101", "to", "*", "title", "年会通知", "summary", "年会定于下周五举行",
					"msgType", "notice", "icon", "notice", "createTime", st.startSec));
		}

		// The command comes in a system conversation with an empty payload, so only its name tells
		// the app what to reload.
		RongStore.send("system", Conversation.ConversationType.SYSTEM, "10003", CommandMessage.obtain("notifyTodo", ""));
		MoaTestEnv.waitFor("the new to-do", () -> toDos() == 2);
		RongStore.send("system", Conversation.ConversationType.SYSTEM, "10003", CommandMessage.obtain("notifyMsg", ""));
		MoaTestEnv.waitFor("the new message", () -> MessageBoxManager.getInstance().getUnreadCount() == 5);

		final BadgeView badge = (BadgeView) main.findViewById(R.id.badgeview_chat);
		// After both refreshes the chat tab badge is expected to read 7.
		MoaTestEnv.waitFor("the badge", () -> "7".contentEquals(badge.getText()));
	}

	/** A push shows a notification while new-message notices are on, and none once they are off. */
	@Test
	public void pushShowsNotificationOnlyWhileNewMessageNoticesAreOn() {
		Application app = RuntimeEnvironment.getApplication();
		MoaTestEnv.login("13800138004");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		push(app, "10003", "王强", "明天的会改到十点");
		// With notices on, the first push shows one notification whose content text is the pushed
		// text.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		assertEquals("明天的会改到十点", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

		// The first flag switches new-message notices off; the count staying at 1 shows the second
		// push was dropped.
		NotificationSettingManager.getInstance(app).saveNotificationSettings(false, true, true, true);
		push(app, "10005", "陈静", "报销单已提交");
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	private static void push(Application app, String from, String name, String text) {
		// The broadcast is limited to the app's own package, and the idle afterwards runs the
		// receiver before the caller looks at the shade.
		Intent intent = new Intent(PushMessageReceiver.ACTION_ARRIVED).setPackage(app.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, new PushNotificationMessage(Conversation.ConversationType.PRIVATE, from, name, text));
		app.sendBroadcast(intent);
		MoaTestEnv.idle();
	}

	private static int toDos() {
		BacklogData backlog = BacklogManager.getInstance().getBacklog();
		// A backlog not loaded yet reads as -1, so a wait for a real count stays false instead of
		// matching 0.
		return backlog == null ? -1 : backlog.getTotalUnreadMsgNum();
	}

	/**
	 * Builds a server record from alternating key and value arguments, e.g. ("id", "32102",
	 * "name", "x") gives {id=32102, name=x}; keys must be Strings, an odd argument count throws
	 * out of bounds at the last key, and a repeated key keeps its later value.
	 */
	private static Map<String, Object> item(Object... pairs) {
		Map<String, Object> item = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			item.put((String) pairs[i], pairs[i + 1]);
		}
		return item;
	}
}
