/*
 * Handles a tap on a whole row of the default contact list and routes it by the row's key:
 * collected contacts, collected groups, or an organization entry. Navigation inside the screen
 * goes through the host callback's fragment switching. Only the collected-groups row outside
 * single-display mode starts a separate activity. For a person row, the tap either reports the
 * person directly or replays a click on the row's checkbox, so the checkbox's own listener decides
 * the selection.
 */
package com.valtarix.moa.contact.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.data.ValueHolder;

class ItemClickListener2 implements View.OnClickListener {
    final SelectDefaultFragment.ContactAdapter adapter;
    final ValueHolder item;
    final RecyclerView.ViewHolder holder;

    ItemClickListener2(SelectDefaultFragment.ContactAdapter adapter, ValueHolder item, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        switch (item.key) {
            case 1:
                if (adapter.fragment.callback != null) {
                    Bundle data = new Bundle();
                    adapter.fragment.callback.onSwitchFragment("SelectCollectedPersonFragment", data);
                }
                break;
            case 2:
                // Flag value 2 in displayType keeps collected groups inside the host as a fragment
                // and forwards the display type. For example, displayType 6 has that bit set and
                // displayType 4 does not.
                if ((adapter.fragment.displayType & 2) == 2) {
                    Bundle data = new Bundle();
                    data.putInt("param_intent_select_contact_display_type", adapter.fragment.displayType);
                    if (adapter.fragment.callback != null) {
                        adapter.fragment.callback.onSwitchFragment("SelectCollectedGroupFragment", data);
                    }
                } else {
                    Intent intent = new Intent(adapter.fragment.getActivity(), CollectedGroupActivity.class);
                    intent.putExtra("param_intent_select_contact_display_type", adapter.fragment.displayType);
                    // Started from the activity rather than the fragment, so the result with
                    // request code 1 is delivered to the activity's onActivityResult.
                    adapter.fragment.getActivity().startActivityForResult(intent, 1);
                }
                break;
            case 3:
                if (item.value instanceof Company) {
                    Bundle data = new Bundle();
                    data.putSerializable("param_intent_company", (Company) item.value);
                    if (adapter.fragment.callback != null) {
                        adapter.fragment.callback.onSwitchFragment("SelectOrganizationFragment", data);
                    }
                } else if (item.value instanceof Department) {
                    Bundle data = new Bundle();
                    data.putSerializable("param_intent_company", (Department) item.extra);
                    data.putSerializable("param_intent_department", ((Department) item.value).mDepartmentId);
                    if (adapter.fragment.callback != null) {
                        adapter.fragment.callback.onSwitchFragment("SelectOrganizationFragment", data);
                    }
                } else if (item.value instanceof Person) {
                    // In single-display mode the person goes to the host at once. Otherwise the
                    // holder is always an ItemHolder, because the adapter creates no other kind,
                    // and performClick toggles the checkbox and runs its SelectCheckListener, so
                    // tapping the row equals tapping the box.
                    if ((adapter.fragment.displayType & 2) == 2) {
                        if (adapter.fragment.callback != null) {
                            adapter.fragment.callback.onClickSingleDisplay(item.value);
                        }
                    } else {
                        ((SelectDefaultFragment.ContactAdapter.ItemHolder) holder).checkBox.performClick();
                    }
                }
                break;
        }
    }
}
