/*
 * Click handler for a phone button in CollectedPersonsActivity's list. It looks up the person at
 * its position in the activity's persons list when tapped and dials that person's mobile.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.contact.api.ContactUtils;

/**
 * Dials the mobile of the collected person at the row's position.
 */
class PersonCallClickListener implements View.OnClickListener {
    final CollectedPersonsActivity.PersonAdapter adapter;
    /**
     * Index into activity.persons, which is read at tap time, so it must match the list currently
     * shown.
     */
    final int position;

    PersonCallClickListener(CollectedPersonsActivity.PersonAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ContactUtils.dial(adapter.activity, adapter.activity.persons.get(position).mMobile);
    }
}
