/*
 * Applies a checkbox click in the default contact list to the host's selection. A department row
 * adds or removes all its members not in the host's exclude ids, and a person row adds or removes
 * that one person. After each change the whole list is redrawn, because person rows and department
 * rows can cover the same people.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;
import android.widget.CheckBox;

import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.data.ValueHolder;

import java.util.HashSet;

class SelectCheckListener implements View.OnClickListener {
    final SelectDefaultFragment.ContactAdapter adapter;
    final ValueHolder item;

    SelectCheckListener(SelectDefaultFragment.ContactAdapter adapter, ValueHolder item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (adapter.fragment.callback != null) {
            // A CheckBox toggles itself before its click listener runs, so this is already the new
            // state.
            boolean isChecked = ((CheckBox) v).isChecked();
            if (item.key == 3) {
                if (item.value instanceof Department) {
                    HashSet<Person> personsInDepartment = new HashSet<>();
                    // Members whose ids are in the host's exclude ids are left out, so checking or
                    // unchecking never touches them.
                    ContactUtils.collectPersonsExcluding((Department) item.value, personsInDepartment, adapter.fragment.callback.getExcludeIds());
                    if (isChecked) {
                        adapter.fragment.callback.putList(personsInDepartment);
                    } else {
                        adapter.fragment.callback.removeList(personsInDepartment);
                    }
                    adapter.fragment.adapter.notifyDataSetChanged();
                } else if (item.value instanceof Person) {
                    if (isChecked) {
                        // The host may refuse the person; the box is then switched back off to
                        // match the selection.
                        if (adapter.fragment.callback.putPerson((Person) item.value) == false) {
                            ((CheckBox) v).setChecked(false);
                        }
                    } else {
                        adapter.fragment.callback.removePerson((Person) item.value);
                    }
                    adapter.fragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
