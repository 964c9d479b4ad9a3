/*
 * Confirm-button callback of the camera permission prompt; it reaches the activity through the
 * click listener's helper and requests CAMERA with the same request code 100.
 */
package com.valtarix.moa.photoview;

import android.Manifest;

import com.valtarix.moa.widget.CustomPromptDialog;

class CameraPermissionDialogListener implements CustomPromptDialog.ButtonCallback {
    final CameraPermissionClickListener owner;

    CameraPermissionDialogListener(CameraPermissionClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick() {
        owner.owner.activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
    }
}
