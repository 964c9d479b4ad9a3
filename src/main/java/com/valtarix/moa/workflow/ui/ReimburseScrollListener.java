/*
 * Loads the next page of reimbursement items once the list can no longer scroll down, unless the
 * end is reached or a load is running. It unhides the list first, then passes the fragment's
 * current status, keyword and tag with a page size of 20.
 */
package com.valtarix.moa.workflow.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ReimburseScrollListener extends RecyclerView.OnScrollListener {

    final ReimburseFragment fragment;

    ReimburseScrollListener(ReimburseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!fragment.isEnd
                && !fragment.loading
                && !fragment.recyclerView.canScrollVertically(1)) {
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
            fragment.loadItems(fragment.status, fragment.keyword, fragment.tag, 20);
        }
    }
}
