/*
 * Receives the progress and the outcome of an upload started by startUpload, updating the
 * UploadProgressDialog and the activity's shared state. On success it reloads the list from the
 * first page. Success and failure both close the dialog and clear uploadRequestId, which lets the
 * next upload intent through handleIntent.
 */
package com.valtarix.moa.workflow.myfiles;

import android.widget.Toast;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.fileview.util.FileHelper;
import com.valtarix.moa.widget.UploadProgressDialog;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

import java.io.File;
import java.util.List;

/**
 * 文件上传回调。
 */
class FileUploadCallback implements MyFileRequestManager.UploadCallback {
    final MyCollectedFilesActivity activity;
    final UploadProgressDialog progressDialog;
    final long fileSize;
    final File file;

    FileUploadCallback(MyCollectedFilesActivity activity, UploadProgressDialog
            progressDialog, long fileSize, File file) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.fileSize = fileSize;
        this.file = file;
    }

    @Override
    public void onSuccess(List<MFileInfo> data) {
        progressDialog.dismiss();
        Toast.makeText(activity, "文件上传成功!", Toast.LENGTH_SHORT).show();
        // refresh data
        activity.lastId = "";
        // This reset matches RefreshClickListener: an empty lastId makes loadFiles request the
        // first page, so the whole list is rebuilt from the server.
        activity.hasMore = true;
        activity.fileList.clear();
        activity.adapter.notifyDataSetChanged();
        activity.loadFiles();
        activity.uploadRequestId = null;
    }

    @Override
    public void onFailed(int appErrorCode, int subErrorCode, int httpErrorCode, String
            serverErrorMessage) {
        progressDialog.dismiss();
        activity.showRequestFail(appErrorCode, subErrorCode, httpErrorCode, serverErrorMessage);
        activity.uploadRequestId = null;
    }

    @Override
    public void onProgress(long current) {
        QLog.d("upload", "" + current);
        int progress = 0;
        // Progress is the percentage of bytes sent. For example, 5,242,880 of 20,971,520 bytes
        // gives 524,288,000 / 20,971,520 = 25. Multiplying before dividing keeps integer
        // precision, and the zero check prevents division by zero for an empty file.
        if (fileSize != 0) {
            progress = (int) (current * 100 / fileSize);
        }
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
            progressDialog.setTexts(file.getName(),
                    FileHelper.getInstance().formatSize(current) + "/" + FileHelper
                            .getInstance().formatSize(fileSize));
        }
    }
}
