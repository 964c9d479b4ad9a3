/*
 * Receives one page of collected groups and appends it to the activity's list. It keeps the
 * server's total count, advances the page counter, and then shows either the list or an empty
 * state. On failure it offers a tap-to-retry footer when the total reported so far is larger than
 * the number of groups already held.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.R;
import com.valtarix.moa.contact.collection.CollectedRequestManager;

import java.util.ArrayList;
import java.util.HashMap;

class CollectedGroupCallback implements CollectedRequestManager.CollectedGroupsListener {
    final CollectedGroupActivity activity;

    CollectedGroupCallback(CollectedGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(HashMap<String, Object> result) {
        activity.loadingLayout.setVisibility(View.GONE);
        if (result != null) {
            Object o_total = result.get("total");
            if (o_total != null) {
                // The total is stored in selectedIndex, and onFailed compares it with
                // groups.size() to decide whether more remain.
                activity.selectedIndex = (Integer) o_total;
            }
            Object o_items = result.get("groups");
            if (o_items != null && o_items instanceof ArrayList) {
                ArrayList groups = (ArrayList) o_items;
                // The page counter advances only when the page returned groups, so an empty page
                // leaves it unchanged.
                if (groups.size() > 0) {
                    activity.groups.addAll(groups);
                    activity.adapter.notifyDataSetChanged();
                    activity.page++;
                }
            }
        }
        // The loading flag is cleared on both success and failure.
        activity.loading = false;
        if (activity.groups.size() > 0) {
            activity.showContent();
        } else {
            activity.showEmpty(R.string.empty_collected_group, R.drawable.icon_empty_smile, null);
        }
    }

    @Override
    public void onFailed(int status, int retCode, int requestId, String info) {
        activity.showRequestFail(status, retCode, requestId, info, false);
        // more groups remain on the server, so let the user retry loading
        if (activity.selectedIndex > activity.groups.size()) {
            activity.loadingLayout.showError();
            // LoadMoreClickListener is given this callback, so a retry reports back through the
            // same success and failure paths.
            activity.loadingLayout.setOnClickListener(new LoadMoreClickListener(this));
        }
        activity.loading = false;
        if (activity.groups.size() > 0) {
            activity.showContent();
        } else {
            activity.showEmpty(R.string.error_net, R.drawable.icon_empty_cry, null);
        }
    }
}
