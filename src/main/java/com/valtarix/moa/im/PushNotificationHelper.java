/*
 * Static helpers that show a RongCloud push notification, subject to the user's new-message
 * setting, and clear all of them.
 */
package com.valtarix.moa.im;

import android.content.Context;

import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.personal.NotificationSettingManager;
import com.valtarix.moa.personal.data.NotificaitonSettingData;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

public class PushNotificationHelper {
	/**
	 * 弹出通知
	 *
	 * @param context
	 * @param message
	 */
	public static void showPushNotification(Context context, PushNotificationMessage message) {
		/**
		 * 设置"勿扰模式"，"新消息通知"
		 */
		NotificaitonSettingData data = NotificationSettingManager.getInstance(AppConfig.appContext).getSettings();
		// Missing settings count as allowing notifications. Settings are read through the app-wide
		// context, not the one passed in.
		if (data==null ||data.isReceiveNewNotification) {
			IMRongNotificationInterface.showNotification(context, message);
		}
	}

	/**
	 * 清理通知（融云通知）
	 * @param context
	 */
	public static void clearNotifications(Context context) {
		// Both the push client's notifications and those shown through IMRongNotificationInterface
		// are cleared.
		RongPushClient.clearAllPushNotifications(context);
		IMRongNotificationInterface.clearNotifications(context);
	}
}
