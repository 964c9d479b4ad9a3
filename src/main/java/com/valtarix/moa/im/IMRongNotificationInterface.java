/*
 * Posts one status-bar notification per conversation and remembers each id, so clearNotifications
 * can later cancel every notification posted here. showNotification builds a link intent to the
 * conversation screen and derives a notification id from the conversation. It picks a builder,
 * which on Android 8 and later comes from a channel matching the user's settings. It then applies
 * sound and vibration from those same settings. The static id set is shared by both methods and
 * guarded by its own lock.
 */
package com.valtarix.moa.im;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.personal.NotificationSettingManager;
import com.valtarix.moa.personal.data.NotificaitonSettingData;

import io.rong.push.notification.PushNotificationMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows a message notification in the status bar, one per conversation; tapping it opens the
 * conversation. Sound and vibration follow the user's settings.
 */
public class IMRongNotificationInterface {
	/**
	 * Base channel id, used as is when both sound and vibration are on; channelBuilder appends a
	 * suffix for every other combination.
	 */
	private static final String CHANNEL_ID = "rc_notification_id";
	/**
	 * Filled by showNotification and emptied only by clearNotifications; tapping a notification
	 * away does not remove its id, and cancelling an id that is already gone has no effect.
	 */
	private static final Set<Integer> shownIds = new HashSet<>();

	public static void showNotification(Context context, PushNotificationMessage message) {
		// The app is running and connected when it shows one, so the conversation opens directly
		// (isFromPush=false) without the push login.
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation")
				.appendPath(message.getConversationType().getName().toLowerCase())
				.appendQueryParameter("targetId", message.getTargetId())
				.appendQueryParameter("title", message.getPushTitle())
				.appendQueryParameter("isFromPush", "false").build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The same type name and target id always give the same id, so a newer message replaces
		// the earlier notification of that conversation. The same value serves as the
		// PendingIntent request code.
		int id = (message.getConversationType().getName() + message.getTargetId()).hashCode();
		// FLAG_IMMUTABLE exists from API 23, and Android 12 and later refuse a PendingIntent that
		// carries no mutability flag.
		PendingIntent pending = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? channelBuilder(context, manager) : new Notification.Builder(context);
		NotificaitonSettingData settings = NotificationSettingManager.getInstance(AppConfig.appContext).getSettings();
		// Null settings count as sound and vibration on. On Android 8 and later the channel
		// decides sound and vibration and these defaults are ignored, which is why channelBuilder
		// reads the same two settings.
		int defaults = Notification.DEFAULT_LIGHTS;
		if (settings == null || settings.isOpenSoundModel) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (settings == null || settings.isOpenShakeModel) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		builder.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(message.getPushTitle())
				.setContentText(message.getPushContent())
				.setTicker(message.getPushContent())
				.setWhen(System.currentTimeMillis())
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setContentIntent(pending);
		// The id is recorded only after notify returns, so a notify that throws leaves the set
		// unchanged.
		manager.notify(id, builder.build());
		synchronized (shownIds) {
			shownIds.add(id);
		}
	}

	@TargetApi(26)
	private static Notification.Builder channelBuilder(Context context, android.app.NotificationManager manager) {
		NotificaitonSettingData settings = NotificationSettingManager.getInstance(AppConfig.appContext).getSettings();
		boolean sound = settings == null || settings.isOpenSoundModel;
		boolean vibrate = settings == null || settings.isOpenShakeModel;
		// An app cannot change a channel's sound or vibration once the channel exists, so each
		// combination gets its own id. For example, sound on and vibration off gives
		// rc_notification_id_sound, and both off gives rc_notification_id_silent. Creating an
		// existing id again leaves its sound and vibration as they were.
		String channelId = sound && vibrate ? CHANNEL_ID : CHANNEL_ID + (sound ? "_sound" : vibrate ? "_vibrate" : "_silent");
		NotificationChannel channel = new NotificationChannel(channelId, "消息通知", android.app.NotificationManager.IMPORTANCE_HIGH);
		if (!sound) {
			channel.setSound(null, null);
		}
		if (!vibrate) {
			channel.enableVibration(false);
		}
		manager.createNotificationChannel(channel);
		return new Notification.Builder(context, channelId);
	}

	/** Removes the notifications shown here. */
	public static void clearNotifications(Context context) {
		android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		synchronized (shownIds) {
			for (int id : shownIds) {
				manager.cancel(id);
			}
			shownIds.clear();
		}
	}
}
