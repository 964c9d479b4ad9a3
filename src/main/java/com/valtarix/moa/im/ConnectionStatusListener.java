/*
 * Reacts to RongCloud connection status changes. A disconnect cancels pending image sends, a
 * connect sets up user info for the account's user if needed, and being kicked by another client
 * hands off to AccountInfoManager. Every status, including ones with no special handling, is then
 * posted on the default EventBus rather than ImManager's bus.
 */
package com.valtarix.moa.im;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.manager.SendImageManager;

import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;

class ConnectionStatusListener implements RongIMClient.ConnectionStatusListener {
	final IMModule manager;
	final AccountData accountData;
	ConnectionStatusListener(IMModule manager, AccountData accountData) {
		this.manager = manager;
		this.accountData = accountData;
	}
	/**
	 * 连接状态变化
	 */
	@Override
	public void onChanged(ConnectionStatus connectionStatus) {
		QLog.d("MOA_IMModule", "ConnectionStatusListener onChanged : " + connectionStatus.toString());
		if (connectionStatus.equals(ConnectionStatus.DISCONNECTED)) {
			SendImageManager.getInstance().cancelPending();
		} else if (connectionStatus.equals(ConnectionStatus.CONNECTED)) {
			// The user ID comes from the AccountData captured at construction, not from the SDK.
			if (!UserInfoManager.getInstance().isCurrentUser(accountData.userid)) {
				UserInfoManager.getInstance().init(manager.context, accountData.userid);
			}
		} else if (connectionStatus.equals(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT)) {
			AccountInfoManager.INSTANCE.kickLoginByRong();
		}
		// 将连接状态变化通知发送出去
		EventBus.getDefault().post(connectionStatus);
	}
}
