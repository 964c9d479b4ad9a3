/*
 * Loads the next page when the list can no longer scroll down, as long as more pages exist and no
 * request is in flight. loadFiles sets loading, which stops repeated triggers while scrolling
 * continues.
 */
package com.valtarix.moa.workflow.myfiles;

import android.support.v7.widget.RecyclerView;

/**
 * 列表到底加载更多监听
 */
class ScrollLoadListener extends RecyclerView.OnScrollListener {
    final MyCollectedFilesActivity activity;

    ScrollLoadListener(MyCollectedFilesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (activity.hasMore && !activity.loading && !activity.recyclerView.canScrollVertically(1)) {
            // load more
            activity.loadFiles();
        }
    }
}
