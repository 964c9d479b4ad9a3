/*
 * Refresh button: resets paging to the first page, then empties and redraws the list before
 * loadFiles, so the reloaded page replaces the old rows instead of being added to them.
 */
package com.valtarix.moa.workflow.myfiles;

import android.view.View;

/**
 * 刷新按钮点击
 */
class RefreshClickListener implements View.OnClickListener {
    final MyCollectedFilesActivity activity;

    RefreshClickListener(MyCollectedFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.lastId = "";
        activity.hasMore = true;
        activity.fileList.clear();
        activity.adapter.notifyDataSetChanged();
        activity.loadFiles();
    }
}
