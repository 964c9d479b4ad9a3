/*
 * Retries a failed reimbursement page when the error footer is tapped.
 */
package com.valtarix.moa.workflow.ui;

import android.view.View;

class ReimburseRetryListener implements View.OnClickListener {

    final ReimburseFragment fragment;

    ReimburseRetryListener(ReimburseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Ignored while a request is running; otherwise asks again for the page that failed.
        if (!fragment.loading) {
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
            // status, keyword and tag are left unchanged by a failed request, so this asks again
            // for the same page of 20 rows.
            fragment.loadItems(fragment.status, fragment.keyword, fragment.tag, 20);
        }
    }
}
