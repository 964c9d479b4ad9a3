/*
 * Starts the next message-box page load once the list cannot scroll further down, unless the end
 * is reached or a load is running.
 */
package com.valtarix.moa.workflow.ui;

import android.support.v7.widget.RecyclerView;

class MessageBoxScrollListener extends RecyclerView.OnScrollListener {

    final MessageBoxFragment fragment;

    MessageBoxScrollListener(MessageBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!fragment.isEnd && !fragment.loading && !fragment.recyclerView.canScrollVertically(1)) {
            fragment.loadMore();
        }
    }
}
