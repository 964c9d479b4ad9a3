/*
 * Receives the reply to a reimbursement list request and writes it into the fragment's fields: the
 * end flag, the appended rows, the ids of the list ends, and the visibility of list, empty view
 * and footer. onFailure ignores cache failures; otherwise it shows the error footer with a retry
 * listener that asks for the same page again. Both paths clear the loading flag so another request
 * can start.
 */
package com.valtarix.moa.workflow.ui;

import android.view.View;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.workflow.data.FlowItemExtra;
import com.valtarix.moa.workflow.request.WorkflowRequestManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles one loadItems request of a reimbursement tab: appends the page and keeps the ids of the
 * list ends for the next page.
 */
class ReimburseCallback implements WorkflowRequestManager.ReimburseCallback {

    final ReimburseFragment fragment;

    ReimburseCallback(ReimburseFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(HashMap<String, Object> result, boolean isCache, long lastModified) {
        // The footer is hidden first and shown again, without its spinner, only when the reply
        // reports the end.
        fragment.loadingLayout.setVisibility(View.GONE);
        if (result != null) {
            Object obj = result.get("isEnd");
            // A reply without "isEnd" keeps the flag from the previous page.
            if (obj != null) {
                fragment.isEnd = (Boolean) obj;
            }
            if (fragment.isEnd) {
                fragment.loadingLayout.setVisibility(View.VISIBLE);
                fragment.loadingLayout.hideLoading();
            }

            ArrayList<FlowItemExtra> list = (ArrayList<FlowItemExtra>) result.get("list");
            // A null or empty list leaves keyword and tag as they were, so the next request sends
            // the same ids.
            if (list != null && list.size() > 0) {
                fragment.items.addAll(list);
                fragment.adapter.notifyDataSetChanged();
                // Same paging as the approvals: keyword is the last id, tag the first.
                fragment.keyword = fragment.items.get(fragment.items.size() - 1).id;
                fragment.tag = fragment.items.get(0).id;
            }
        }

        fragment.loading = false;
        // Runs even for a null result: with no rows in the fragment, the empty view shows the
        // smile icon.
        if (fragment.items.size() > 0) {
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
        } else {
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.emptyIcon.setImageResource(R.drawable.icon_empty_smile);
        }
    }

    @Override
    public void onFailure(int connectionCode, int requestCode, int userDefErrorCode, String userDefErrorMsg, boolean fromCache) {
        // A failure of the cached read changes nothing, not even the loading flag.
        if (fromCache) {
            return;
        }
        if (fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).showRequestFail(connectionCode, requestCode, userDefErrorCode, userDefErrorMsg, false);
        }
        fragment.loadingLayout.showError();
        fragment.loadingLayout.setOnClickListener(new ReimburseRetryListener(fragment));
        fragment.loading = false;

        if (fragment.items.size() > 0) {
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
        } else {
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);
            // With no rows to keep on screen, the empty view shows the cry icon and the network
            // error text.
            fragment.emptyIcon.setImageResource(R.drawable.icon_empty_cry);
            fragment.emptyMessage.setText(R.string.error_net);
        }
    }
}
