package com.valtarix.moa;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.valtarix.moa.widget.CustomPromptDialog;

/**
 * "Go to settings" of the camera permission prompt: opens this app's page in the system settings,
 * where the permission can be granted. The dialog dismisses itself.
 */
class CameraGoSettingListener implements CustomPromptDialog.ButtonCallback {
    final MainActivity activity;

    CameraGoSettingListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
