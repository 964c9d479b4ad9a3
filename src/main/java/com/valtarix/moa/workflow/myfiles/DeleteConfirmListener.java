/*
 * Handles the confirm button of the delete prompt. It shows a progress dialog, then asks the
 * request manager to delete the chosen file; FileDeleteCallback reaches the activity and the file
 * through this listener's parent.
 */
package com.valtarix.moa.workflow.myfiles;

import com.valtarix.moa.widget.CustomPromptDialog;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

/**
 * 删除文件点击处理。
 */
class DeleteConfirmListener implements CustomPromptDialog.ButtonCallback {
    final OperationSelectListener parent;

    DeleteConfirmListener(OperationSelectListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick() {
        parent.activity.showProgressDialog(0);
        // delete
        MyFileRequestManager.getInstance().deleteMyFile(parent.fileInfo.id, new FileDeleteCallback(this));
    }
}
