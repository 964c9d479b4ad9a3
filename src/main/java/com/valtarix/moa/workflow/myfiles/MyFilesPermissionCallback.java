/*
 * Confirm button of the storage permission prompt shown by handleIntent; it requests
 * WRITE_EXTERNAL_STORAGE with code 1, and onRequestPermissionsResult turns a grant into
 * startUpload.
 */
package com.valtarix.moa.workflow.myfiles;

import android.Manifest;

import com.valtarix.moa.widget.CustomPromptDialog;

/**
 *
 * 文件权限处理。
 */
class MyFilesPermissionCallback implements CustomPromptDialog.ButtonCallback {
    final MyCollectedFilesActivity activity;

    MyFilesPermissionCallback(MyCollectedFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
}
