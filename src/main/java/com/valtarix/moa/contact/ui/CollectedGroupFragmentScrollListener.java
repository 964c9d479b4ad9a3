/*
 * Fetches the next page of 20 collected groups when the list nears its end. Once the fragment
 * holds totalCount groups or more, it hides the loading footer instead.
 */
package com.valtarix.moa.contact.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class CollectedGroupFragmentScrollListener extends RecyclerView.OnScrollListener {

    final CollectedGroupFragment fragment;

    CollectedGroupFragmentScrollListener(CollectedGroupFragment groupFragment) {
        fragment = groupFragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (fragment.groups.size() < fragment.totalCount) {
            if (!fragment.loading) {
                int index = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Example: with 20 groups loaded and totalCount above 20, a last visible index of
                // 18 or more calls loadGroups(nextPage, 20).
                if (index >= fragment.groups.size() - 2) {
                    fragment.loadGroups(fragment.nextPage, 20);
                }
            }
        } else {
            fragment.loadingLayout.setVisibility(View.GONE);
        }
    }
}
