/*
 * Reports whether at least one broadcast receiver on the device resolves the given intent.
 */
package com.valtarix.moa.shortcutbadger.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class BroadcastReceiverChecker {
    static public boolean hasReceiver(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 adds no extra match filters; a null or an empty result both give false.
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        if (receivers != null && receivers.size() > 0) {
            return true;
        }
        return false;
    }
}
