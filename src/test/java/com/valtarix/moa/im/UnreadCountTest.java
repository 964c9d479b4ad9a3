package com.valtarix.moa.im;

import static org.junit.Assert.assertEquals;

import com.valtarix.moa.MoaTestEnv;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnreadCountTest {

	@BeforeClass
	public static void server() {
		MoaTestEnv.server();
	}

	/**
	 * The unread count of the listed conversation types: received counted messages add, notices
	 * and other types don't; a recalled message, a read conversation and deleted messages take
	 * theirs away.
	 */
	@Test
	public void unreadCountFollowsCountedMessagesOfTheListedTypes() {
		MoaTestEnv.login("13900139007");
		final int[] unread = {-1};
		RongIM.getInstance().getConversationList(count -> unread[0] = count, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
		MoaTestEnv.idle();
		assertEquals(0, unread[0]);

		ChatScreens.receive("10006", Conversation.ConversationType.PRIVATE, "10007", TextMessage.obtain("客户名单发你了"));
		ChatScreens.receive("10006", Conversation.ConversationType.GROUP, "20002", TextMessage.obtain("周会改到周四"));
		assertEquals(2, unread[0]);
		ChatScreens.receive("10006", Conversation.ConversationType.GROUP, "20002",
				GroupNotificationMessage.obtain("10006", "Rename", "{\"targetGroupName\":\"华东销售\"}", ""));
		ChatScreens.receive("KEFU1", Conversation.ConversationType.CUSTOMER_SERVICE, "10007", TextMessage.obtain("您好"));
		Message late = ChatScreens.receive("10001", Conversation.ConversationType.PRIVATE, "10007", TextMessage.obtain("发错了"));
		assertEquals(3, unread[0]);

		RongStore.recall("10001", late.getUId());
		MoaTestEnv.idle();
		assertEquals(2, unread[0]);
		RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "10006", null);
		MoaTestEnv.idle();
		assertEquals(1, unread[0]);
		final List<Message> history = new ArrayList<>();
		RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.GROUP, "20002", -1, 10, new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> messages) {
				history.addAll(messages);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
			}
		});
		MoaTestEnv.idle();
		RongIM.getInstance().deleteMessages(new int[] {history.get(1).getMessageId()}, null);
		MoaTestEnv.idle();
		assertEquals(0, unread[0]);
	}
}
