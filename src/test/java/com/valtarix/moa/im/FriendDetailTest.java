/*
 * Walks through the private chat's detail screen: the mute, pin and collect switches, clearing
 * history, opening the person's profile, reporting them and starting a group with them.
 * Robolectric does not run activities started for a result, so the test takes the intent the
 * previous screen asked for and starts the next screen itself. Results are checked on the IM
 * client and in the stub server's state.
 */
package com.valtarix.moa.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.ui.PersonInfoActivity;
import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.im.ui.ConversationActivity;
import com.valtarix.moa.im.ui.FriendDetailActivity;
import com.valtarix.moa.im.ui.InfromActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.State;

@RunWith(RobolectricTestRunner.class)
public class FriendDetailTest {
	private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/** The chat's detail screen mutes, pins and collects the person, clears the history, starts a group with them, opens them and reports them. */
	@Test
	public void friendDetailSwitchesClearsStartsAGroupOpensAndReports() {
		ChatScreens.main("13800138001");
		// The received message makes the conversation exist with a latest message, which the clear
		// step must then remove.
		ChatScreens.receive("10004", PRIVATE, "10001", TextMessage.obtain("合同已盖章"));
		ConversationActivity chat = ChatScreens.chat(PRIVATE, "10004", "刘洋");
		chat.getBtn_right_image().performClick();
		Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The chat asked for the detail screen for a result; starting it from that intent gives it
		// the same extras the app passed.
		FriendDetailActivity detail = MoaTestEnv.start(FriendDetailActivity.class, intent);
		assertEquals("刘洋", ((TextView) detail.findViewById(R.id.tv_username)).getText().toString());

		detail.findViewById(R.id.sw_freind_notification).performClick();
		detail.findViewById(R.id.sw_freind_top).performClick();
		detail.findViewById(R.id.sw_freind_collection).performClick();
		// Collecting is checked on the server, so it is waited for; mute and pin are then read
		// from the IM client.
		MoaTestEnv.waitFor("刘洋 collected", () -> collectedUsers("10001").contains("10004"));
		Conversation conversation = RongIMClient.getInstance().getConversation(PRIVATE, "10004");
		assertEquals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, conversation.getNotificationStatus());
		assertTrue(conversation.isTop());

		detail.findViewById(R.id.clean_friend).performClick();
		ChatScreens.choose("确定");
		// Clearing keeps the conversation but drops its messages, so the conversation is still
		// found and only its latest message is null.
		assertNull(RongIMClient.getInstance().getConversation(PRIVATE, "10004").getLatestMessage());

		detail.findViewById(R.id.person_ll).performClick();
		// The profile is only checked as a started intent: the right class and the person's id in
		// the extra.
		Intent person = shadowOf(detail).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("10004", person.getStringExtra("param_intent_person_id"));

		detail.findViewById(R.id.ll_friend_inform).performClick();
		InfromActivity inform = (InfromActivity) MoaTestEnv.follow(detail);
		((ListView) inform.findViewById(R.id.lv_inform_content)).performItemClick(null, 1, 1);
		inform.getBtn_right_text().performClick();
		MoaTestEnv.waitFor("the report", () -> GroupDetailTest.reported("user", "10004", "赌博诈骗"));

		detail.findViewById(R.id.add_person_ll).performClick();
		SelectContactActivity picker = (SelectContactActivity) MoaTestEnv.follow(detail);
		picker.putPerson(GroupDetailTest.person("10003", "王强"));
		picker.findViewById(R.id.select_contact_ok).performClick();
		MoaTestEnv.waitFor("the group chat", () -> shadowOf(picker).peekNextStartedActivity() != null);
		String groupId = shadowOf(picker).getNextStartedActivity().getData().getQueryParameter("targetId");
		// The new group's members are, in order, the current user, the chat partner and the picked
		// person.
		assertEquals("[10001, 10004, 10003]", GroupDetailTest.members(groupId).toString());
	}

	/**
	 * Returns a copy taken under the state's lock, so callers can read it while the server keeps
	 * changing the original list.
	 */
	static List<String> collectedUsers(String userId) {
		State st = MoaTestEnv.server().state();
		synchronized (st) {
			return new java.util.ArrayList<>(st.users.get(userId).collectedUsers);
		}
	}
}
