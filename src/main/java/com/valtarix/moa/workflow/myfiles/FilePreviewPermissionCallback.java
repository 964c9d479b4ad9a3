/*
 * Button callback that asks the preview activity to request WRITE_EXTERNAL_STORAGE with request
 * code 1; the grant result arrives at that activity.
 */
package com.valtarix.moa.workflow.myfiles;

import android.Manifest;

import com.valtarix.moa.widget.CustomPromptDialog;

/**
 * 预览权限校验处理。
 */
class FilePreviewPermissionCallback implements CustomPromptDialog.ButtonCallback {
    final CollectedFilePreviewActivity activity;

    FilePreviewPermissionCallback(CollectedFilePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
}
