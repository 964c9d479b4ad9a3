/*
 * Handles a tap on a direct person's check box in the organization list. It adds the person to the
 * host's selection or removes them, then refreshes the whole list.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;
import android.widget.CheckBox;

class PersonCheckClickListener implements View.OnClickListener {
    final SelectOrganizationFragment.OrganizationAdapter adapter;
    final int position;

    PersonCheckClickListener(SelectOrganizationFragment.OrganizationAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        boolean checked = ((CheckBox) v).isChecked();
        if (adapter.fragment.selectListener != null) {
            if (checked) {
                // position indexes mPersons directly because person rows come first. If the host
                // refuses the person, the box is unchecked again.
                if (!adapter.fragment.selectListener.putPerson(adapter.department.mPersons.get(position))) {
                    ((CheckBox) v).setChecked(false);
                }
            } else {
                adapter.fragment.selectListener.removePerson(adapter.department.mPersons.get(position));
            }
            // 不知道仅仅刷新一下回调的用户勾选框够不够
            adapter.fragment.organizationAdapter.notifyDataSetChanged();
        }
    }
}
