package com.valtarix.moa.contact.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Loads the next page of 20 groups for CollectedGroupActivity while fewer groups are loaded than
 * the server total kept in selectedIndex.
 */
class CollectedGroupActivityScrollListener extends RecyclerView.OnScrollListener {

    final CollectedGroupActivity activity;

    CollectedGroupActivityScrollListener(CollectedGroupActivity groupActivity) {
        activity = groupActivity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (activity.groups.size() < activity.selectedIndex) {
            if(!activity.loading) {
                int index = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // A load fires once the index reaches groups.size() - 2. The loading flag
                // checked above keeps it from sending a second request.
                if (index >= activity.groups.size() - 2) {
                    activity.loadGroups(activity.page, 20);
                }
            }
        } else {
            activity.loadingLayout.setVisibility(View.GONE);
        }

    }
}
