/*
 * Sets the badge for the launchers listed in getSupportedLaunchers, which ShortcutBadgeUpdater
 * matches against the home package. setBadgeCount writes a row through the launcher's content
 * provider when the device has one and falls back to a broadcast otherwise.
 */
package com.valtarix.moa.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valtarix.moa.shortcutbadger.IconBadger;
import com.valtarix.moa.shortcutbadger.ShortcutBadgeException;

import java.util.Arrays;
import java.util.List;

/**
 * Badger of the Sony home launchers: writes the count into the launcher's badge provider, or, where
 * the launcher has no provider, sends its badge broadcast.
 */
public class BadgeProvider implements IconBadger {
    private static final Uri BADGE_URI = Uri.parse("content://com.sonymobile.home.resourceprovider/badge");
    private static final String ACTION_UPDATE_BADGE = "com.sonyericsson.home.action.UPDATE_BADGE";
    /**
     * Prefix of the broadcast extras; each key is this prefix plus a suffix such as "MESSAGE".
     */
    private static final String EXTRA = "com.sonyericsson.home.intent.extra.badge.";

    @Override
    public void setBadgeCount(Context context, ComponentName componentName, int badgeCount)
            throws ShortcutBadgeException {
        // A provider resolving for BADGE_URI's authority decides which of the two ways is used.
        if (context.getPackageManager().resolveContentProvider(BADGE_URI.getAuthority(), 0) != null) {
            ContentValues values = new ContentValues();
            values.put("badge_count", badgeCount);
            values.put("package_name", componentName.getPackageName());
            values.put("activity_name", componentName.getClassName());
            // The insert goes through BadgeQueryHandler with token 0 and no cookie.
            new BadgeQueryHandler(this, context.getContentResolver()).startInsert(0, null, BADGE_URI, values);
        } else {
            Intent intent = new Intent(ACTION_UPDATE_BADGE);
            intent.putExtra(EXTRA + "PACKAGE_NAME", componentName.getPackageName());
            intent.putExtra(EXTRA + "ACTIVITY_NAME", componentName.getClassName());
            // The count is sent as text; 5 gives "5" with SHOW_MESSAGE true, while 0 gives "0"
            // with SHOW_MESSAGE false, hiding the badge.
            intent.putExtra(EXTRA + "MESSAGE", String.valueOf(badgeCount));
            intent.putExtra(EXTRA + "SHOW_MESSAGE", badgeCount > 0);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public List<String> getSupportedLaunchers() {
        // Compared with the home activity's package in ShortcutBadgeUpdater.findBadger.
        return Arrays.asList("com.sonyericsson.home", "com.sonymobile.home");
    }
}
