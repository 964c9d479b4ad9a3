/*
 * Confirm-button callback for the explanation dialog that UpdateNowClickListener shows. It asks
 * for the storage write permission with request code 1, and
 * CUpdateInfoActivity.onRequestPermissionsResult handles the answer.
 */
package com.valtarix.moa.personal.versionupdate;

import android.Manifest;

import com.valtarix.moa.widget.CustomPromptDialog;

class PermissionRationaleListener implements CustomPromptDialog.ButtonCallback {
    final UpdateNowClickListener updateNowListener;

    PermissionRationaleListener(UpdateNowClickListener listener) {
        updateNowListener = listener;
    }

    @Override
    public void onClick() {
        updateNowListener.activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
}
