package com.valtarix.moa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtarix.android.foundation.utility.QLog;

/**
 * Registered by MainActivity for ACTION_CLOSE_SYSTEM_DIALOGS; logs when the user leaves with the
 * home key ("homekey") or opens the recent apps ("recentapps").
 */
class HomeWatcherReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            QLog.d(MainActivity.TAG, "system dialogs closed: " + reason);
        }
    }
}
