package com.valtarix.moa.contact.ui;

import android.view.View;

/**
 * Attached to the error footer after a failed page request. A tap asks again for nextPage only
 * while groups remain to load and none is loading, and loadGroups then removes this handler.
 */
class RetryLoadClickListener implements View.OnClickListener {

    final CollectedGroupsCallback callback;

    RetryLoadClickListener(CollectedGroupsCallback allGroupsCallback) {
        callback = allGroupsCallback;
    }

    @Override
    public void onClick(View view) {
        if (callback.fragment.totalCount > callback.fragment.groups.size() &&!callback.fragment.loading) {
            callback.fragment.loadGroups(callback.fragment.nextPage, 20);
        }
    }
}
