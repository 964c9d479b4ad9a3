/*
 * Sets the app icon's badge count. updateCount finds the app's launch activity, asks findBadger
 * for the badger whose launcher list holds the current home app's package, and passes the count
 * on; with no match the generic broadcast is used. Every failure arrives as a
 * ShortcutBadgeException and is only logged, so callers never see it.
 */
package com.valtarix.moa.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.shortcutbadger.impl.BadgeProvider;
import com.valtarix.moa.shortcutbadger.util.BroadcastReceiverChecker;

import java.util.Collections;
import java.util.List;

/**
 * 桌面图标角标：shows the unread count on the launcher icon through the badger of the current
 * launcher, else through the generic badge broadcast. Launchers that support neither show nothing.
 */
public class ShortcutBadgeUpdater {
	static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	/**
	 * Checked in order; the first whose list holds the home package wins.
	 */
	private static final IconBadger[] BADGERS = {new BadgeProvider()};

	public static void updateCount(Context context, int count) {
		try {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (launch == null || launch.getComponent() == null) {
				// Thrown so that it is caught and logged below like any other failure.
				throw new ShortcutBadgeException("No launch activity for " + context.getPackageName());
			}
			// Negative counts are sent as 0.
			findBadger(context).setBadgeCount(context, launch.getComponent(), Math.max(0, count));
		} catch (ShortcutBadgeException e) {
			QLog.d("ShortcutBadgeUpdater", "badge not shown: " + e.getMessage());
		}
	}

	public static void clearBadge(Context context) {
		updateCount(context, 0);
	}

	private static IconBadger findBadger(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
		// With no resolvable home activity the package is null, which no badger's list contains,
		// so the fallback is used.
		String launcher = info != null && info.activityInfo != null ? info.activityInfo.packageName : null;
		for (IconBadger badger : BADGERS) {
			if (badger.getSupportedLaunchers().contains(launcher)) {
				return badger;
			}
		}
		return DEFAULT_BADGER;
	}

	/**
	 * The generic badge broadcast, for launchers that listen to it.
	 */
	private static final IconBadger DEFAULT_BADGER = new IconBadger() {
		@Override
		public void setBadgeCount(Context context, ComponentName componentName, int badgeCount)
				throws ShortcutBadgeException {
			Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
			intent.putExtra("badge_count", badgeCount);
			intent.putExtra("badge_count_package_name", componentName.getPackageName());
			intent.putExtra("badge_count_class_name", componentName.getClassName());
			// When no receiver answers the action, the exception lets updateCount log instead of
			// sending into nothing.
			if (!BroadcastReceiverChecker.hasReceiver(context, intent)) {
				throw new ShortcutBadgeException("No receiver for " + ACTION_BADGE_COUNT_UPDATE);
			}
			context.sendBroadcast(intent);
		}

		@Override
		public List<String> getSupportedLaunchers() {
			// An empty list: this badger is never matched by package and serves only as the
			// fallback.
			return Collections.emptyList();
		}
	};
}
