/*
 * Retries a failed message-box page load when the footer is tapped, ignoring taps while a load is
 * already running.
 */
package com.valtarix.moa.workflow.ui;

import android.view.View;

class MessageBoxRetryListener implements View.OnClickListener {

    final MessageBoxFragment fragment;

    MessageBoxRetryListener(MessageBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.loading) {
            fragment.loadingLayout.showLoading();
            fragment.loadMore();
        }
    }
}
