/*
 * Handles the more button on a row in my-files mode by opening the activity's share and delete
 * bottom sheet for that row's file; OperationSelectListener then handles the chosen item.
 */
package com.valtarix.moa.workflow.myfiles;

import android.view.View;

import com.valtarix.moa.workflow.myfiles.data.MFileInfo;

/**
 * 文件操作点击。
 */
class OperationClickListener implements View
        .OnClickListener {
    final MyCollectedFilesActivity activity;
    final MFileInfo fileInfo;

    OperationClickListener(MyCollectedFilesActivity activity,
                           MFileInfo fileInfo) {
        this.activity = activity;
        this.fileInfo = fileInfo;
    }

    @Override
    public void onClick(View v) {
        activity.showOperationSelectDialog(activity.operationItems,
                fileInfo);
    }
}
