/*
 * Footer retry after a failed load: it reloads from the current lastId unless a request is already
 * in flight, so repeated taps do not stack requests.
 */
package com.valtarix.moa.workflow.myfiles;

import android.view.View;

/**
 * 重试按钮点击
 */
class RetryClickListener implements View.OnClickListener {
    final FileListCallback parent;

    RetryClickListener(FileListCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        if (!parent.activity.loading) {
            parent.activity.loadingLayout.showLoading();
            parent.activity.loadFiles();
        }
    }
}
