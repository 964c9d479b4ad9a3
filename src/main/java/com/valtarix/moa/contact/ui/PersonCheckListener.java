/*
 * Syncs a search row's checkbox with the host's selection, adding the person at the row's position
 * when checked and removing them when unchecked.
 */
package com.valtarix.moa.contact.ui;

import android.widget.CompoundButton;

class PersonCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SearchContactFragment.SearchAdapter adapter;
    final int position;

    PersonCheckListener(SearchContactFragment.SearchAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (adapter.fragment.host != null) {
            if (isChecked) {
                // If the host refuses the person, the box is unchecked again. That uncheck fires
                // this listener with isChecked false, which calls removePerson.
                if (!adapter.fragment.host.putPerson(adapter.fragment.results.get(position))) {
                    buttonView.setChecked(false);
                }
            } else {
                adapter.fragment.host.removePerson(adapter.fragment.results.get(position));
            }
        }
    }
}
