/*
 * Retries a failed approval list load when the footer is tapped. Unless a load is running, it
 * shows the spinner, unhides the list, and calls loadData with the activity's status filter,
 * keyword and filterText for 20 items.
 */
package com.valtarix.moa.workflow.ui;

import android.view.View;

class MyApprovalRetryListener implements View.OnClickListener {

    final MyApprovalCallback callback;

    MyApprovalRetryListener(MyApprovalCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (!callback.activity.isLoading) {
            callback.activity.loadingLayout.showLoading();
            callback.activity.recyclerView.setVisibility(View.VISIBLE);
            callback.activity.emptyView.setVisibility(View.GONE);
            callback.activity.loadData(callback.activity.statusFilter,
                    callback.activity.keyword, callback.activity.filterText, 20);
        }
    }
}
