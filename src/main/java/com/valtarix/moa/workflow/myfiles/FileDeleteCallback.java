/*
 * Finishes a delete request. On success it removes the file from the activity's list and redraws
 * it; on failure it reports the error. Both paths first dismiss the progress dialog that
 * DeleteConfirmListener opened, and all state is reached through the chain DeleteConfirmListener,
 * then OperationSelectListener, then the activity.
 */
package com.valtarix.moa.workflow.myfiles;

import android.widget.Toast;

import com.valtarix.moa.R;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

/**
 * file删除回调
 */
class FileDeleteCallback implements MyFileRequestManager.DeleteCallback {
    final DeleteConfirmListener parent;

    FileDeleteCallback(DeleteConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
        parent.parent.activity.dismissProgressDialog();
        parent.parent.activity.fileList.remove(parent.parent.fileInfo);
        parent.parent.activity.adapter.notifyDataSetChanged();
        Toast.makeText(parent.parent.activity, "删除成功", android.widget.Toast.LENGTH_SHORT).show();

        // If the removed file was the last one, the screen switches to the empty-state view so a
        // blank list is not left showing.
        if (parent.parent.activity.fileList.size() > 0) {
            parent.parent.activity.showContent();
        } else {
            parent.parent.activity.showEmpty(R.string.empty_my_file, R.drawable.icon_empty_smile, null);
        }
    }

    @Override
    public void onFailed(int appErrorCode, int subErrorCode, int httpErrorCode, String serverErrorMessage) {
        parent.parent.activity.dismissProgressDialog();
        parent.parent.activity.showRequestFail(appErrorCode, subErrorCode, httpErrorCode, serverErrorMessage);
    }
}
