/*
 * Cancels the running upload when the user presses cancel on the upload progress dialog. It reads
 * and clears the activity's shared uploadRequestId, so handleIntent will accept a new upload
 * afterwards.
 */
package com.valtarix.moa.workflow.myfiles;

import android.widget.Toast;

import com.valtarix.moa.widget.UploadProgressDialog;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

/**
 * 取消上传点击。
 * 监听
 */
class CancelUploadListener implements UploadProgressDialog.CancelCallback {
    final MyCollectedFilesActivity activity;
    final UploadProgressDialog progressDialog;

    CancelUploadListener(MyCollectedFilesActivity activity, UploadProgressDialog
            progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onCancel() {
        // A null id means the upload has already ended, so the click does nothing and the dialog
        // is left as it is.
        if (activity.uploadRequestId != null) {
            MyFileRequestManager.getInstance().cancelRequestDirectly2
                    (activity.uploadRequestId);
            activity.uploadRequestId = null;
            Toast.makeText(activity, "取消上传!", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }
    }
}
