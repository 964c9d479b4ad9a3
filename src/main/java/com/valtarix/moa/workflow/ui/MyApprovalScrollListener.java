/*
 * Loads the next approval page once the list can no longer scroll down, unless requesting is set
 * or a load is running. It unhides the list first, then calls loadData with the current status
 * filter, keyword and filterText, 20 items per page.
 */
package com.valtarix.moa.workflow.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class MyApprovalScrollListener extends RecyclerView.OnScrollListener {

    final MyApprovalActivity activity;

    MyApprovalScrollListener(MyApprovalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!activity.requesting && !activity.isLoading && !activity.recyclerView.canScrollVertically(1)) {
            activity.recyclerView.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);
            activity.loadData(activity.statusFilter, activity.keyword, activity.filterText, 20);
        }
    }
}
