/*
 * Loads the next page of applications once the list can no longer scroll down, unless no more data
 * is expected or a load is running. It unhides the list first, then passes the current status
 * filter, keyword and cursor with a page size of 20.
 */
package com.valtarix.moa.workflow.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class MyApplicationScrollListener extends RecyclerView.OnScrollListener {

    final MyApplicationActivity activity;

    MyApplicationScrollListener(MyApplicationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!activity.noMoreData && !activity.loading && !activity.recyclerView.canScrollVertically(1)) {
            activity.recyclerView.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);
            activity.loadApplications(activity.statusFilter, activity.keyword, activity.cursor, 20);
        }
    }
}
