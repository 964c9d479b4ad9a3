/*
 * Receives push notifications from the RongCloud push library and logs each one. Arrived messages
 * are passed to PushNotificationHelper for display, and false is returned for clicks.
 */
package com.valtarix.moa.im;

import android.content.Context;

import com.valtarix.android.foundation.utility.QLog;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class IMNotificationReceiver extends PushMessageReceiver {
	@Override
	public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
		QLog.d("imdev", "onNotificationMessageArrived !!! -- " + message.getPushContent());
		// Returns true: the app shows the notification itself, as the user's settings allow.
		PushNotificationHelper.showPushNotification(context, message);
		return true;
	}
	
	@Override
	public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
		QLog.d("imdev", "onNotificationMessageClicked !!! -- " + message.getPushContent());
		// A click is only logged here; no navigation happens in this method.
		return false;
	}
}
