/*
 * Handles a tap on a file row, choosing what to do from the activity's fromType. In select mode it
 * posts the file as an EventBus FileAttachment tagged with selectRequestId and closes the
 * activity; in my-files mode it opens the file.
 */
package com.valtarix.moa.workflow.myfiles;

import android.view.View;

import com.valtarix.moa.workflow.data.FileHolders;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.fileio.FileUtils2;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件条目点击
 */
class FileItemClickListener implements View.OnClickListener {
    final MyCollectedFilesActivity activity;
    final MFileInfo fileInfo;

    FileItemClickListener(MyCollectedFilesActivity activity, MFileInfo fileInfo) {
        this.activity = activity;
        this.fileInfo = fileInfo;
    }

    @Override
    public void onClick(View v) {
        // A fromType with any other value makes the tap do nothing.
        if (activity.fromType == MyCollectedFilesActivity.BUNDLE_TYPE_SELECTFILE) {
            EventBus.getDefault().post(new FileHolders.FileAttachment(fileInfo,
                    activity.selectRequestId));
            activity.finish();
        } else if (activity.fromType == MyCollectedFilesActivity.BUNDLE_TYPE_MYFILE) {
            FileUtils2.openMyFile(activity, fileInfo);
        }
    }
}
