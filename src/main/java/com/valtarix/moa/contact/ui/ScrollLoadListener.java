/*
 * Loads the next page while scrolling once the last visible row is within two rows of the loaded
 * list's end, and hides the footer once all mTotal rows are loaded.
 */
package com.valtarix.moa.contact.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class ScrollLoadListener extends RecyclerView.OnScrollListener{
    final CollectedPersonsFragment mFragment;

    ScrollLoadListener(CollectedPersonsFragment fragment){
        mFragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if(mFragment.mPersons.size() < mFragment.mTotal) {
            // Load the next page once the list is scrolled near its end
            if (!mFragment.mLoading && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= mFragment.mPersons.size() - 2) {
                mFragment.loadPersons(mFragment.mPage,20);
            }
        } else {
            mFragment.mLoadingLayout.setVisibility(View.GONE);
        }
    }
}
