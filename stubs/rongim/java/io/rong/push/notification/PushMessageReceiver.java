// Stand-in for the IM SDK (io.rong.*): the receiver of push notifications, subclassed by the app.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the broadcasts ACTION_ARRIVED and ACTION_CLICKED, whose extra EXTRA_MESSAGE is the
 * PushNotificationMessage, and hands them to the subclass.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
	public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
	public static final String EXTRA_MESSAGE = "message";

	/** Returns true when the app has handled the arrival itself. */
	public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

	/** Returns true when the app has handled the click itself. */
	public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);

	@Override
	public void onReceive(Context context, Intent intent) {
		PushNotificationMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
		if (message == null) {
			return;
		}
		// Both callbacks' return values are ignored here. In the SDK, false lets it show its
		// default notification or handle the click itself.
		if (ACTION_ARRIVED.equals(intent.getAction())) {
			onNotificationMessageArrived(context, message);
		} else if (ACTION_CLICKED.equals(intent.getAction())) {
			onNotificationMessageClicked(context, message);
		}
	}
}
