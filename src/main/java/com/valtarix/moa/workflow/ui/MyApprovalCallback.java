/*
 * Handles the result of one request for the approval list and writes it into MyApprovalActivity's
 * fields and views. The request's type, keyword and category, fixed at construction, decide
 * whether a fresh result replaces the list or is appended as a further page. On success it updates
 * the end flag, the footer, the items, the paging values and the empty view. On failure it shows
 * the error and turns the footer into a retry button through MyApprovalRetryListener. Both paths
 * clear isLoading, except when a failure is skipped.
 */
package com.valtarix.moa.workflow.ui;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.R;
import com.valtarix.moa.workflow.data.FlowItemDetail;
import com.valtarix.moa.workflow.request.WorkflowRequestManager;

import java.util.ArrayList;
import java.util.HashMap;

class MyApprovalCallback implements WorkflowRequestManager.ApprovalCallback {

    final MyApprovalActivity activity;
    final int type;
    final String keyword;
    final String category;

    MyApprovalCallback(MyApprovalActivity activity, int type,
                       String keyword, String category) {
        this.activity = activity;
        this.type = type;
        this.keyword = keyword;
        this.category = category;
    }

    @Override
    public void onSuccess(HashMap<String, Object> result, boolean isCache, long lastModified) {
        activity.loadingLayout.setVisibility(View.GONE);
        if (result != null) {
            Object obj = result.get("isEnd");
            if (obj != null) {
                // The isEnd value is stored in requesting, and MyApprovalScrollListener loads no
                // more while it is true. A missing value keeps the previous one.
                activity.requesting = (boolean) obj;
            }

            if (activity.requesting) {
                activity.loadingLayout.setVisibility(View.VISIBLE);
                activity.loadingLayout.hideLoading();
            }

            ArrayList<FlowItemDetail> list = (ArrayList<FlowItemDetail>) result.get("list");
            // Types 1 and 3 with no keyword, no category and a non-cached result clear the list
            // first, so a cached page of 4 followed by a network page of 4 leaves 4 rows.
            if (type == 1
                    || type == 3) {
                if (TextUtils.isEmpty(keyword)
                        && TextUtils.isEmpty(category)
                        && !isCache) {
                    if (activity.items.size() > 0) {
                        activity.items.clear();
                    }
                }
            }

            // An empty or missing page adds nothing and leaves keyword and filterText unchanged.
            if (list != null && list.size() > 0) {
                activity.items.addAll(list);

                activity.adapter.notifyDataSetChanged();

                // Paging values for the next call: with ids A, B, C, keyword becomes C and
                // filterText A.
                activity.keyword = activity.items.get(activity.items.size() - 1).id;
                activity.filterText = activity.items.get(0).id;
            }
        }

        activity.isLoading = false;
        if (activity.items.size() > 0) {
            activity.recyclerView.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);
        } else {
            activity.recyclerView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.emptyIcon.setImageResource(R.drawable.icon_empty_smile);
            // Status filters 1 to 3 pick the empty text; other values keep the text already shown.
            switch (activity.statusFilter) {
                case 1:
                    activity.emptyMessage.setText(R.string.empty_my_approval_doing);
                    break;
                case 2:
                    activity.emptyMessage.setText(R.string.empty_my_approval_done);
                    break;
                case 3:
                    activity.emptyMessage.setText(R.string.empty_my_approval_send);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onFailure(int type, int errCode, int httpStatus, String challenge, boolean isNotTrusted) {
        if (!isNotTrusted) {
            // The failure is skipped for a type 1 or 3 request with no keyword and no category
            // while items are shown, so those rows stay without an error. The parameter type
            // belongs to the failure, and this.type to the request.
            if ((this.type != 1
                    && this.type != 3)
                    || !TextUtils.isEmpty(keyword)
                    || !TextUtils.isEmpty(category)
                    || activity.items.size() <= 0) {
                activity.showRequestFail(type, errCode, httpStatus, challenge, false);

                activity.loadingLayout.showError();
                activity.loadingLayout.setOnClickListener(new MyApprovalRetryListener(this));

                activity.isLoading = false;

                if (activity.items.size() > 0) {
                    activity.recyclerView.setVisibility(View.VISIBLE);
                    activity.emptyView.setVisibility(View.GONE);
                } else {
                    activity.recyclerView.setVisibility(View.GONE);
                    activity.emptyView.setVisibility(View.VISIBLE);
                    activity.emptyMessage.setText(R.string.error_net);
                    activity.emptyIcon.setImageResource(R.drawable.icon_empty_cry);
                }
            }
        }
    }
}
