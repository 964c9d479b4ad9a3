/*
 * Opens this app's page in the system settings when the dialog's confirm button is pressed.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.valtarix.moa.widget.CustomPromptDialog;

/**
 * Confirm button of the storage permission dialog: opens this app's page in the system settings,
 * where the permission can be granted.
 */
class StoragePermissionSettingsListener implements CustomPromptDialog.ButtonCallback {
    final GroupQRCodeActivity activity;

    StoragePermissionSettingsListener(GroupQRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        // The uri is "package:" followed by the package name, as the details settings action
        // expects.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
