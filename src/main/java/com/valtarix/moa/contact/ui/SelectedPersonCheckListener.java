/*
 * Keeps the host's selection in step with a group member's check box, adding or removing the
 * Person at position in the fragment's items list.
 */
package com.valtarix.moa.contact.ui;

import android.widget.CompoundButton;

import com.valtarix.moa.contact.data.Person;

class SelectedPersonCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SelectGroupFragment.GroupAdapter adapter;
    final int position;

    SelectedPersonCheckListener(SelectGroupFragment.GroupAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (adapter.fragment.callback != null) {
            if (isChecked) {
                if (!adapter.fragment.callback.putPerson((Person) adapter.fragment.items.get(position))) {
                    // Unchecking a refused box calls this method again with isChecked false, which
                    // passes the same person to removePerson.
                    buttonView.setChecked(false);
                }
            } else {
                adapter.fragment.callback.removePerson((Person) adapter.fragment.items.get(position));
            }
        }
    }
}
