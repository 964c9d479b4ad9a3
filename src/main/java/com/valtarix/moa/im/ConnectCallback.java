/*
 * Handles the result of a RongCloud connection attempt. On success or error it makes sure
 * UserInfoManager is set up for the connected user, then reports the outcome as a LoginEvent on
 * ImManager's event bus. A bad token only reports failure. Setup uses the context held by the
 * IMModule given at construction.
 */
package com.valtarix.moa.im;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.RongIMClient;

// 连接IM时的回调
/**
 * Represents an asynchronous operation to connect to RongCloud server.
 */
class ConnectCallback extends RongIMClient.ConnectCallback {
	final IMModule manager;
	ConnectCallback(IMModule manager) {
		this.manager = manager;
	}

	/**
	 * 连接成功
	 */
	@Override
	public void onSuccess(String s) {
		QLog.d("MOA_IMModule", "connect rong server -- onSuccess: " + s);
		// init runs only when the connected ID differs from the user the manager already holds.
		if (!UserInfoManager.getInstance().isCurrentUser(s)) {
			UserInfoManager.getInstance().init(manager.context, s);
		}
		ImManager.getInstance().getEventBus().post(ImMessageEvents.LoginEvent.create(true));
	}

	/**
	 * 连接失败
	 */
	@Override
	public void onError(RongIMClient.ErrorCode errorCode) {
		QLog.d("MOA_IMModule", "connect rong server -- onError: " + errorCode.toString());
		// The error callback receives no user ID, so the ID is read back from the RongIMClient
		// instance instead.
		String userId = RongIMClient.getInstance().getCurrentUserId();
		if (!UserInfoManager.getInstance().isCurrentUser(userId)) {
			UserInfoManager.getInstance().init(manager.context, userId);
		}
		ImManager.getInstance().getEventBus().post(ImMessageEvents.LoginEvent.create(false));
	}

	/**
	 * Token 非法
	 */
	@Override
	public void onTokenIncorrect() {
		QLog.d("MOA_IMModule", "connect rong server -- onTokenIncorrect" + AccountInfoManager.INSTANCE.getUserIMToken());
		ImManager.getInstance().getEventBus().post(ImMessageEvents.LoginEvent.create(false));
	}
}
