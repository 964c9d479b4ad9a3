/*
 * Checks which received IM messages raise system notifications and how they read. Tests log in or
 * start the main screen, feed messages in through ChatScreens.receive, then change a chat's mute,
 * the quiet hours or the new-message switch. The shade is compared as sorted "title: text" strings
 * from shown(), so the order notifications were posted in does not matter; notification(title)
 * picks one out so its tap intent can be followed into the chat.
 */
package com.valtarix.moa.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.ConversationActivity;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.utils.RongIMHelper;
import com.valtarix.moa.personal.NotificationSettingManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImNotificationTest {
	private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
	private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/**
	 * A received message is notified with its sender (or group) and text; not while its chat is
	 * open, not when the chat is muted, not in the quiet hours and not with new-message
	 * notifications switched off.
	 */
	@Test
	public void messagesAreNotifiedByTheSettings() {
		ChatScreens.main("13800138001");
		// The group's info must be known before its message arrives, so the group notice can be
		// titled with the group name.
		MoaTestEnv.waitFor("the group known", () -> UserInfoManager.getInstance().getGroupInfo("20002", false) != null);
		ChatScreens.receive("10002", PRIVATE, "10001", TextMessage.obtain("明早九点开会"));
		ChatScreens.receive("10006", GROUP, "20002", TextMessage.obtain("月报已发"));
		// A group notice has the group name as title and "sender:text" as text, while a private
		// one has the sender as title; sorting puts the group first.
		assertEquals("[华东区销售群: 赵敏:月报已发, 李娜: 明早九点开会]", shown().toString());

		// Following the tap intent opens the chat with that sender, whose message is in the first
		// list row.
		Intent tapped = shadowOf(notification("李娜").contentIntent).getSavedIntent();
		ConversationActivity chat = MoaTestEnv.start(ConversationActivity.class, tapped);
		assertEquals("李娜", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(ChatScreens.rows((ListView) chat.findViewById(R.id.rc_list)).get(0).endsWith("明早九点开会"));
		// This reply arrives while its chat is open, so the unchanged list at the next check shows
		// it raised no notice.
		ChatScreens.receive("10002", PRIVATE, "10001", TextMessage.obtain("好的"));
		RongIMHelper.setConversationNotification(RuntimeEnvironment.getApplication(), PRIVATE, "10003", true);
		// Idling lets the mute take effect before the next message.
		MoaTestEnv.idle();
		ChatScreens.receive("10003", PRIVATE, "10001", TextMessage.obtain("免打扰时不提醒"));
		assertEquals("[华东区销售群: 赵敏:月报已发, 李娜: 明早九点开会]", shown().toString());

		Calendar now = Calendar.getInstance();
		// Minutes since midnight; e.g. 09:15 gives 555.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		NotificationSettingManager settings = NotificationSettingManager.getInstance(RuntimeEnvironment.getApplication());
		// Quiet hours relative to now, wrapped into a day by % 1440: at 555 the start is 585 and
		// the end is (555 + 1410) % 1440 = 525, i.e. 30 minutes after and 30 minutes before the
		// current minute.
		settings.saveDisturbSettings(true, (minute + 30) % 1440, (minute + 1410) % 1440);
		ChatScreens.receive("10004", PRIVATE, "10001", TextMessage.obtain("勿扰时段不提醒"));
		// Quiet hours go off again (range 420 to 1380 minutes, 07:00 to 23:00), so only the
		// switched-off notices can stop the next message.
		settings.saveDisturbSettings(false, 420, 1380);
		settings.saveNotificationSettings(false, true, true, true);
		ChatScreens.receive("10005", PRIVATE, "10001", TextMessage.obtain("关闭通知后不提醒"));
		// Neither the quiet-hours message nor the one sent with notices off was shown.
		assertEquals(2, shown().size());

		// Switching notices back on lets the same sender's next message through as a third
		// notification.
		settings.saveNotificationSettings(true, true, true, true);
		ChatScreens.receive("10005", PRIVATE, "10001", TextMessage.obtain("打开通知后提醒"));
		assertEquals("[华东区销售群: 赵敏:月报已发, 李娜: 明早九点开会, 陈静: 打开通知后提醒]", shown().toString());
	}

	/** A chat muted before the app started (the IM server keeps it) is not notified either. */
	@Test
	public void chatMutedBeforeTheStartIsNotNotified() {
		MoaTestEnv.login("13800138002");
		// The mute is set straight on the IM client before any message, not through the app's own
		// helper.
		RongIMClient.getInstance().setConversationNotificationStatus(PRIVATE, "10007", Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, null);
		MoaTestEnv.idle();
		ChatScreens.receive("10007", PRIVATE, "10002", TextMessage.obtain("静音的会话"));
		ChatScreens.receive("10006", PRIVATE, "10002", TextMessage.obtain("未静音的会话"));
		assertEquals(1, shown().size());
		assertTrue(shown().get(0).endsWith(": 未静音的会话"));
	}

	/** The notification shown with this title. */
	static Notification notification(String title) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the first shown notification whose title matches, or null when there is none.
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			if (title.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) {
				return n;
			}
		}
		return null;
	}

	/** The notifications shown, each as "title: text". */
	static List<String> shown() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> out = new java.util.ArrayList<>();
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			out.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		// Sorting makes the result independent of posting order, so tests can compare whole lists.
		java.util.Collections.sort(out);
		return out;
	}
}
