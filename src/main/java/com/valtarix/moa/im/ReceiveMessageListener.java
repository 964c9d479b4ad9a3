/*
 * Decides how each incoming RongCloud message is handled and whether the SDK should still remind
 * about it. Messages without the flag 1 or 3 tag return false: command messages with a known name
 * post refresh events on the main thread, and other content is posted as a conversation entry.
 * Group notifications may remove their conversation. Text messages from target "1" post refreshes
 * and a local notification. Other messages become conversation entries and get a notification
 * unless the current user sent them.
 */
package com.valtarix.moa.im;

import android.text.TextUtils;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.data.ImMessageEvents;
import com.valtarix.moa.im.notification.NotificationManager;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.TextMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

class ReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
	final IMModule manager;
	final AccountData accountData;
	ReceiveMessageListener(IMModule manager, AccountData accountData) {
		this.manager = manager;
		this.accountData = accountData;
	}

	/**
	 * 监听回调
	 * 返回 true 代表已经处理，融云 SDK 不需要在处理，返回 false 则融云 SDK 会处理消息的提醒。
	 */
	@Override
	public boolean onReceived(Message message, int i) {
		QLog.d("liuxi", "OnReceiveMessage -- "+ message.getContent());
		// The tag is read from the content class's annotation, so a content class without
		// @MessageTag takes the first branch.
		MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
		// 只有 flag 为 1 或 3 的消息走下面的会话处理流程
		if (messageTag == null
				|| (messageTag.flag() != 3 && messageTag.flag() != 1)) {
			if (message.getContent() instanceof CommandMessage) {
				CommandMessage commandMessage = (CommandMessage) message.getContent();
				String name = commandMessage.getName();
				String data = commandMessage.getData();

				if(!TextUtils.isEmpty(name)){
					if(name.equals("notifyTodo")){
						// Both runnables go to the main handler and run there in posting order:
						// the logged event first, then IMManagerCenter$1$1.
						manager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// 通知首页,更新未读红点
								QLog.d("liuxi", "通知首页,更新未读红点");
								ImManager.getInstance().getEventBus().post(new PersonalCenterEvent.RefreshPersonalCenterEvent());
							}
						});
						manager.mainHandler.post(new IMManagerCenter$1$1(this));
						return false;
					}else if(name.equals("notifyMsg")){
						manager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// 刷新消息通知开关
								QLog.d("liuxi", "刷新消息通知开关");
								ImManager.getInstance().getEventBus().post(new ConversationEvents.RefreshConversationListEvent());
							}
						});
						manager.mainHandler.post(new IMManagerCenter$1$2(this));
						return false;
					}else if (name.equals("notifyRemote")){
						manager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								QLog.d("liuxi", "刷新桌面弹窗设置");
								ImManager.getInstance().getEventBus().post(new ConversationEvents.RefreshConversationListEvent());
							}
						});
						manager.mainHandler.post(new IMManagerCenter$1$5(this));
						return false;
					}
				}

			}else {
				EventBus.getDefault().post(new ImMessageEvents.ConversationEntry(message, i));

			}

			// Unknown command names, empty names and non-command content also end here, so none of
			// them get a local notification from this listener.
			return false;
		}
		if (message!=null&&message.getContent() instanceof GroupNotificationMessage) {
			UserInfoManager.getInstance().getGroupInfo(message.getTargetId(), true);
			GroupNotificationMessage groupNotificationMessage = (GroupNotificationMessage) message.getContent();
			if (groupNotificationMessage!=null) {
				// A group created by someone other than the current user has its conversation
				// removed and is marked handled. An empty current user ID skips this check.
				if ("Create".equals(groupNotificationMessage.getOperation()) && !TextUtils.isEmpty(AccountInfoManager.INSTANCE.getUserID()) && !AccountInfoManager.INSTANCE.getUserID().equals(groupNotificationMessage.getOperatorUserId())) {
					// 移除会话
					RongIM.getInstance().removeConversation(message.getConversationType(), message.getTargetId(), null);
					return true;

				} else if ("Quit".equals(groupNotificationMessage.getOperation()) && !TextUtils.isEmpty(AccountInfoManager.INSTANCE.getUserID()) && AccountInfoManager.INSTANCE.getUserID().equals(groupNotificationMessage.getOperatorUserId())) {
					// 移除会话
					RongIM.getInstance().removeConversation(message.getConversationType(), message.getTargetId(), null);
					// Other operations, and creates or quits that fail these checks, fall through
					// to the conversation-entry and notification path below.
					return true;
				}
			}
		}
		else if (message!=null&&message.getContent() instanceof TextMessage && message.getTargetId().equals("1")){
			// For text from target "1", the extra field is parsed as JSON and its name picks which
			// refresh to post. Malformed JSON is ignored.
			String name = "";
			if(!TextUtils.isEmpty(((TextMessage) message.getContent()).getExtra())) {
				try {
					JSONObject jsonObject = new JSONObject(((TextMessage) message.getContent()).getExtra());
					name = jsonObject.optString("name");
					if (name.equals("notifyTodo")) {
						manager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// 通知首页,更新未读红点
								ImManager.getInstance().getEventBus().post(new PersonalCenterEvent.RefreshPersonalCenterEvent());
							}
						});
						manager.mainHandler.post(new IMManagerCenter$1$3(this));
					} else if (name.equals("notifyMsg")) {
						manager.mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// 刷新消息通知开关
								ImManager.getInstance().getEventBus().post(new ConversationEvents.RefreshConversationListEvent());
							}
						});
						manager.mainHandler.post(new IMManagerCenter$1$4(this));
					}
				} catch (Exception e) {
					// ignore
				}
			}
			// 移除会话
			RongIM.getInstance().removeConversation(message.getConversationType(), message.getTargetId(), null);
			// The conversation is removed before the notification is shown. Returning true marks
			// the message handled, so the SDK does not remind as well.
			NotificationManager.getInstance().showNotification(ImManager.getInstance(), message, i);
			return true;

		}
		EventBus.getDefault().post(new ImMessageEvents.ConversationEntry(message, i));
		// Messages sent by the account's own user still become conversation entries but get no
		// notification.
		if(message.getSenderUserId().equals(accountData.userid)){
			return true;
		}
		// 发送通知
		NotificationManager.getInstance().showNotification(ImManager.getInstance(), message, i);
		// Other messages get a local notification and return false, so the SDK also handles
		// reminding.
		return false;
	}
}
