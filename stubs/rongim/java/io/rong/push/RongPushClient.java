// Stand-in for the IM SDK (io.rong.*): the push client. The push service is a server that can't be had here: this records the registration and clears what was shown.
package io.rong.push;

import android.app.NotificationManager;
import android.content.Context;

public class RongPushClient {
	private static String miPushAppId;
	private static String miPushAppKey;

	/** Records the Mi push registration; no push service is reached, so no push arrives through it. */
	public static void registerMiPush(Context context, String appId, String appKey) {
		miPushAppId = appId;
		miPushAppKey = appKey;
	}

	/** Removes every notification that this app has posted. */
	public static void clearAllPushNotifications(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancelAll();
		}
	}
}
