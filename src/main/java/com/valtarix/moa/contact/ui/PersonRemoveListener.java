/*
 * Handles the remove control on a selected person's row.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.contact.data.Person;

/**
 * Removes one person from the selected list; removePerson refreshes the selected row list.
 */
class PersonRemoveListener implements View.OnClickListener {
    final SelectContactActivity.SelectedPersonAdapter adapter;
    final Person person;
    final int position;

    PersonRemoveListener(SelectContactActivity.SelectedPersonAdapter adapter, Person person, int position) {
        this.adapter = adapter;
        this.person = person;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.activity.removePerson(person);
        // Tells the current fragment which person was removed, so the fragment can rebind that row
        // and its checkbox drops the tick.
        if (adapter.activity.currentFragment != null) {
            adapter.activity.currentFragment.onPersonSelected(person);
        }
    }
}
