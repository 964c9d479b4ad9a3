/*
 * Handles the result of one request for the user's application list and writes it into
 * MyApplicationActivity's fields and views. It is built with the request's type, keyword and
 * category, which decide whether a fresh result replaces the list or is appended as a further
 * page. On success it updates the end flag, the footer, the list, the paging values and the empty
 * view. On failure it shows the error and turns the footer into a retry button through
 * MyApplicationRetryListener. Both paths clear the activity's loading flag, except when a failure
 * is skipped.
 */
package com.valtarix.moa.workflow.ui;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.R;
import com.valtarix.moa.workflow.data.FlowItemInfo;
import com.valtarix.moa.workflow.request.WorkflowRequestManager;

import java.util.ArrayList;
import java.util.HashMap;

class MyApplicationCallback implements WorkflowRequestManager.ApplicationCallback {

    final MyApplicationActivity activity;
    /**
     * These belong to the request this callback was made for; they stay fixed while the activity's
     * keyword and cursor move on to the next page.
     */
    final int type;
    final String keyword;
    final String category;

    MyApplicationCallback(MyApplicationActivity activity, int type, String keyword, String category) {
        this.activity = activity;
        this.type = type;
        this.keyword = keyword;
        this.category = category;
    }

    @Override
    public void onSuccess(HashMap<String, Object> result, boolean isCache, long lastModified) {
        activity.bottomLoading.setVisibility(View.GONE);
        if (result != null) {
            // A missing isEnd keeps the previous noMoreData value.
            Object obj = result.get("isEnd");
            if (obj != null) {
                activity.noMoreData = (boolean) obj;
            }

            if (activity.noMoreData) {
                activity.bottomLoading.setVisibility(View.VISIBLE);
                activity.bottomLoading.hideLoading();
            }

            ArrayList<FlowItemInfo> list = (ArrayList<FlowItemInfo>) result.get("list");
            // Only a first-page request (type 0, no keyword, no category) resets the list, and
            // only with a non-cached result: a cached page of 3 followed by a network page of 3
            // leaves 3 rows, not 6.
            if (type == 0
                    && TextUtils.isEmpty(keyword)
                    && TextUtils.isEmpty(category)) {
                if (!isCache && activity.applications.size() > 0) {
                    activity.applications.clear();
                }
            }

            // An empty or missing page adds nothing and leaves keyword and cursor unchanged.
            if (list != null && list.size() > 0) {
                activity.applications.addAll(list);

                activity.adapter.notifyDataSetChanged();

                // The next request's paging values come from the list ends: with ids A, B, C,
                // keyword becomes C and cursor A.
                activity.keyword = activity.applications.get(activity.applications.size() - 1).id;
                activity.cursor = activity.applications.get(0).id;
            }
        }

        activity.loading = false;
        if (activity.applications.size() > 0) {
            activity.recyclerView.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);
        } else {
            activity.recyclerView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.emptyIcon.setImageResource(R.drawable.icon_empty_smile);
            // Status filters 0 to 4 pick the empty text; any other value keeps the text already
            // shown.
            switch (activity.statusFilter) {
                case 0:
                    activity.emptyMessage.setText(R.string.empty_my_application_all);
                    break;
                case 1:
                    activity.emptyMessage.setText(R.string.empty_my_application_approval);
                    break;
                case 2:
                    activity.emptyMessage.setText(R.string.empty_my_application_pass);
                    break;
                case 3:
                    activity.emptyMessage.setText(R.string.empty_my_application_reject);
                    break;
                case 4:
                    activity.emptyMessage.setText(R.string.empty_my_application_revoke);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(int type, int errCode, int httpStatus, String challenge, boolean isNotTrusted) {
        // Failures flagged isNotTrusted change nothing here, not even the loading flag.
        if (!isNotTrusted) {
            // this.type is the request's type, while the parameter type belongs to the failure and
            // is passed to showRequestFail. A first-page unfiltered failure is skipped when rows
            // are already shown, so those rows stay on screen without an error.
            if (this.type != 0
                    || !TextUtils.isEmpty(keyword)
                    || !TextUtils.isEmpty(category)
                    || activity.applications.size() <= 0) {
                activity.showRequestFail(type, errCode, httpStatus, challenge, false);

                activity.bottomLoading.showError();
                activity.bottomLoading.setOnClickListener(new MyApplicationRetryListener(this));

                activity.loading = false;

                if (activity.applications.size() > 0) {
                    activity.recyclerView.setVisibility(View.VISIBLE);
                    activity.emptyView.setVisibility(View.GONE);
                } else {
                    activity.recyclerView.setVisibility(View.GONE);
                    activity.emptyView.setVisibility(View.VISIBLE);
                    activity.emptyIcon.setImageResource(R.drawable.icon_empty_cry);
                    activity.emptyMessage.setText(R.string.error_net);
                }
            }
        }
    }
}
