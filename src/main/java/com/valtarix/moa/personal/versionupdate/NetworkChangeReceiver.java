/*
 * Receives connectivity broadcasts and starts the APK download through UpdateManager only when
 * three checks all pass: Wi-Fi is available, a new version is known, and the APK is not yet
 * downloaded.
 */
package com.valtarix.moa.personal.versionupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtarix.android.foundation.connection.OBNetworkMonitor;

/**
 * Registered for connectivity changes while a new version's APK is not on disk: once Wi-Fi is
 * up, the APK is downloaded in the background. onDDXCCompleted unregisters it.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
    final UpdateManager manager;

    NetworkChangeReceiver(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without Wi-Fi is ignored, and nothing happens until a later broadcast finds
        // Wi-Fi available.
        if (OBNetworkMonitor.isWifiNetworkAvailable() && manager.hasNewVersion() && !manager.isApkDownloaded()) {
            manager.downloadApk();
        }
    }
}
