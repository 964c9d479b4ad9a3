/*
 * Checks how group notification messages show in a group chat and what they do to the
 * conversation. Each notice is built with GroupNotificationMessage.obtain from an operator id, an
 * operation name and a JSON data string. It is received through ChatScreens, then read back from
 * the chat list row by row or from the IM client's store.
 */
package com.valtarix.moa.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.valtarix.moa.MoaTestEnv;
import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.ConversationActivity;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongStore;
import io.rong.imlib.model.Conversation;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.TextMessage;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTest {
	private static final Conversation.ConversationType GROUP = Conversation.ConversationType.GROUP;

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/** Group notices read as sentences in the chat, naming the user "you", also when the user joins. */
	@Test
	public void noticesReadAsSentences() {
		MoaTestEnv.login("13900139007");
		ConversationActivity chat = ChatScreens.chat(GROUP, "20002", "华东区销售群");
		// The expected rendering calls 10007 "you", so the logged-in user here is 10007; the other
		// added person keeps their display name.
		ChatScreens.receive("10006", GROUP, "20002", notice("Add", "{\"operatorNickname\":\"赵敏\",\"targetUserIds\":[\"10007\",\"10008\"],\"targetUserDisplayNames\":[\"孙磊\",\"周婷\"]}"));
		ChatScreens.receive("10006", GROUP, "20002", notice("Kicked", "{\"operatorNickname\":\"赵敏\",\"targetUserIds\":[\"10008\"],\"targetUserDisplayNames\":[\"周婷\"]}"));
		ChatScreens.receive("10006", GROUP, "20002", notice("Rename", "{\"operatorNickname\":\"赵敏\",\"targetGroupName\":\"华东销售\"}"));
		// The operator and the only target are both the user, which renders as the user joining.
		ChatScreens.receive("10006", GROUP, "20002", GroupNotificationMessage.obtain("10007", "Add", "{\"operatorNickname\":\"孙磊\",\"targetUserIds\":[\"10007\"],\"targetUserDisplayNames\":[\"孙磊\"]}", ""));

		ListView list = (ListView) chat.findViewById(R.id.rc_list);
		// Rows appear in order of receipt, one per notice.
		assertEquals("赵敏邀请你、周婷加入群聊", ChatScreens.texts(MessageMenuTest.content(list, 0)));
		assertEquals("赵敏将周婷移出了群组", ChatScreens.texts(MessageMenuTest.content(list, 1)));
		assertEquals("赵敏修改群名称为\"华东销售\"", ChatScreens.texts(MessageMenuTest.content(list, 2)));
		assertEquals("你加入群聊", ChatScreens.texts(MessageMenuTest.content(list, 3)));
	}

	/** The notice of a group created by someone else, and of the user's own quit, remove the group's conversation. */
	@Test
	public void createdByOthersAndOwnQuitNoticesRemoveTheConversation() {
		// Sets the group's members on the IM store before login; 10008 is the one whose quit
		// notice ends the test.
		RongStore.setGroupMembers("30001", Arrays.asList("10006", "10008"));
		MoaTestEnv.login("13700137008");
		ChatScreens.receive("10006", GROUP, "30001", notice("Create", "{\"operatorNickname\":\"赵敏\"}"));
		// A create notice from someone else leaves no conversation behind.
		assertNull(RongIMClient.getInstance().getConversation(GROUP, "30001"));

		ChatScreens.receive("10006", GROUP, "30001", TextMessage.obtain("欢迎"));
		// A normal message does create the conversation, so the quit notice below has one to
		// remove.
		assertNotNull(RongIMClient.getInstance().getConversation(GROUP, "30001"));
		ChatScreens.receive("10006", GROUP, "30001", GroupNotificationMessage.obtain("10008", "Quit", "{\"operatorNickname\":\"周婷\"}", ""));
		assertNull(RongIMClient.getInstance().getConversation(GROUP, "30001"));
	}

	/**
	 * Every notice from this helper has 10006 as its operator and an empty extra.
	 */
	private static GroupNotificationMessage notice(String operation, String data) {
		return GroupNotificationMessage.obtain("10006", operation, data, "");
	}
}
