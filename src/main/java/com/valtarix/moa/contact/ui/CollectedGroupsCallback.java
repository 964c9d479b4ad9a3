/*
 * Applies the answer to one page request to CollectedGroupFragment's shared state and views.
 * onSuccess records the server total, appends the returned groups and advances nextPage. onFailed
 * reports the error through the host BaseActivity and, when more groups are known to exist, turns
 * the footer into a tap-to-retry control backed by RetryLoadClickListener. Both paths clear
 * loading and then choose between showing the list and showing the empty view.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.collection.CollectedRequestManager;
import com.valtarix.moa.contact.userinfo.MGroupInfo;

import java.util.ArrayList;
import java.util.HashMap;

class CollectedGroupsCallback implements CollectedRequestManager.CollectedGroupsListener {

    final CollectedGroupFragment fragment;

    CollectedGroupsCallback(CollectedGroupFragment groupFragment) {
        fragment = groupFragment;
    }

    @Override
    public void onSuccess(HashMap<String, Object> result) {

        fragment.loadingLayout.setVisibility(View.GONE);
        if(result != null) {

            Object count = result.get("total");
            if(count != null) {
                fragment.totalCount = (Integer) count;
            }

            Object obj = result.get("groups");
            if(obj != null && obj instanceof ArrayList && ((ArrayList) obj).size() > 0) {
                fragment.groups.addAll((ArrayList<MGroupInfo>) obj);
                fragment.adapter.notifyDataSetChanged();
                // nextPage moves only when a non-empty page arrives, so an empty reply leaves the
                // same page to be requested next time.
                fragment.nextPage++;
            }

        }
        fragment.loading = false;
        if (fragment.groups.size() > 0) {
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
        } else {
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.emptyMsgView.setText(fragment.getResources().getString(R.string.empty_collected_group));
            fragment.emptyIconView.setImageResource(R.drawable.icon_empty_smile);
        }
    }

    @Override
    public void onFailed(int serviceCode, final int httpStatus, int errorCode, String errorMessage) {
        if (fragment.getActivity() != null && fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity)fragment.getActivity()).showRequestFail(serviceCode, httpStatus, errorCode, errorMessage, false);
        }
        // On a failed first request totalCount is still -1, so no retry footer appears and the
        // empty view shows the network error instead.
        if(fragment.totalCount > fragment.groups.size()) {
            fragment.loadingLayout.showError();
            fragment.loadingLayout.setOnClickListener(new RetryLoadClickListener(this));
        }
        fragment.loading = false;
        if (fragment.groups.size() > 0) {
            fragment.recyclerView.setVisibility(View.VISIBLE);
            fragment.emptyView.setVisibility(View.GONE);
        } else {
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.emptyView.setVisibility(View.VISIBLE);
            fragment.emptyMsgView.setText(R.string.error_net);
            fragment.emptyIconView.setImageResource(R.drawable.icon_empty_cry);
        }
    }
}
