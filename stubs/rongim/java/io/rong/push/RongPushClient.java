// Stand-in for the IM SDK (io.rong.*): the push client. The push service is a server that can't be had here: registering reaches nothing, and this clears what was shown.
package io.rong.push;

import android.app.NotificationManager;
import android.content.Context;

public class RongPushClient {
	/** A plain stand-in: no push service is reached, so no push arrives through it. */
	public static void registerMiPush(Context context, String appId, String appKey) {
	}

	/** Removes every notification that this app has posted. */
	public static void clearAllPushNotifications(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancelAll();
		}
	}
}
