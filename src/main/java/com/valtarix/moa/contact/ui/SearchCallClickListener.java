/*
 * Click handler for a phone button in ContactSearchActivity's result list. It looks up the result
 * at its position in the activity's persons list when tapped and dials that result's mobile.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.contact.api.ContactUtils;

/**
 * Dials the mobile of the search result at the row's position.
 */
class SearchCallClickListener implements View.OnClickListener {
    final ContactSearchActivity.SearchResultAdapter adapter;
    /**
     * Index into activity.persons, which is read at tap time, so it must match the results
     * currently shown.
     */
    final int position;

    SearchCallClickListener(ContactSearchActivity.SearchResultAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ContactUtils.dial(adapter.activity, adapter.activity.persons.get(position).mMobile);
    }
}
