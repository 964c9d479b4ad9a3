/*
 * Handles a tap on a sub-department's check box in the organization list. It gathers every person
 * under that sub-department, minus the host's excluded ids, and adds or removes them from the
 * host's selection as one set. It then refreshes the whole list so that person and department
 * boxes agree.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;
import android.widget.CheckBox;

import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Person;

import java.util.HashSet;

class DepartmentCheckClickListener implements View.OnClickListener {
    final SelectOrganizationFragment.OrganizationAdapter adapter;
    final int position;

    DepartmentCheckClickListener(SelectOrganizationFragment.OrganizationAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The click has already toggled the box, so this is the box's new state.
        boolean checked = ((CheckBox) v).isChecked();
        if (adapter.fragment.selectListener != null) {
            HashSet<Person> persons = new HashSet<>();
            // position counts the direct-person rows first, so subtracting their number gives the
            // sub-department index: with 3 persons, position 4 gives index 1.
            int focusPosition = position;
            if (adapter.department.mPersons != null && adapter.department.mPersons.size() > 0) {
                focusPosition -= adapter.department.mPersons.size();
            }
            ContactUtils.collectPersonsExcluding(adapter.department.mDepartments.get(focusPosition), persons, adapter.fragment.selectListener.getExcludeIds());
            if (checked) {
                // If the host refuses the set, the box is unchecked again.
                if (!adapter.fragment.selectListener.putList(persons)) {
                    ((CheckBox) v).setChecked(false);
                }
            } else {
                adapter.fragment.selectListener.removeList(persons);
            }
            // 不知道仅仅刷新一下回调的用户选中框够不够
            adapter.fragment.organizationAdapter.notifyDataSetChanged();
        }
    }
}
