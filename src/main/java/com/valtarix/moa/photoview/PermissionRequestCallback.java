/*
 * A dialog button action that asks the system for external storage read access for the selector;
 * the outcome reaches the activity's permission result callback under request code 100.
 */
package com.valtarix.moa.photoview;

import android.Manifest;

import com.valtarix.moa.widget.CustomPromptDialog;

class PermissionRequestCallback implements CustomPromptDialog.ButtonCallback {
    final PictureSelectorActivity activity;

    PermissionRequestCallback(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
    }
}
