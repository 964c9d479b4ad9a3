/*
 * Retries a failed application list load when the footer is tapped. Unless a load is running, it
 * shows the spinner, unhides the list, and loads again with the activity's current status filter,
 * keyword and cursor, 20 items per page.
 */
package com.valtarix.moa.workflow.ui;

import android.view.View;

class MyApplicationRetryListener implements View.OnClickListener {

    final MyApplicationCallback callback;

    MyApplicationRetryListener(MyApplicationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (!callback.activity.loading) {
            callback.activity.bottomLoading.showLoading();
            callback.activity.recyclerView.setVisibility(View.VISIBLE);
            callback.activity.emptyView.setVisibility(View.GONE);
            callback.activity.loadApplications(callback.activity.statusFilter,
                    callback.activity.keyword, callback.activity.cursor, 20);
        }
    }
}
