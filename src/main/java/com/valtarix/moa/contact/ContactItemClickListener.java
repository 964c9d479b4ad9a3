/*
 * Opens the screen for a tapped contact row. The target activity is chosen from the row's
 * view-type key and, for organization rows, from the type of the row's value. Taps on the
 * collected entries also log a statistics event. Company, department and person rows pass an
 * object or an id to the opened activity through intent extras. Rows with any other key do
 * nothing.
 */
package com.valtarix.moa.contact;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.data.ValueHolder;
import com.valtarix.moa.contact.ui.CollectedGroupActivity;
import com.valtarix.moa.contact.ui.CollectedPersonsActivity;
import com.valtarix.moa.contact.ui.OrganizationListActivity;
import com.valtarix.moa.contact.ui.PersonInfoActivity;
import com.valtarix.moa.diagnostics.StatisticsManager;

class ContactItemClickListener implements View.OnClickListener {
    final ContactFragment.ContactAdapter adapter;
    final ValueHolder item;

    ContactItemClickListener(ContactFragment.ContactAdapter adapter, ValueHolder item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Switches on the same keys that onBindViewHolder used to lay out the row, so a row's
        // click target matches what it displays.
        switch (item.key) {
            case ContactFragment.VIEW_TYPE_COLLECTED_CONTACT:
                Intent collectedPersons = new Intent(adapter.fragment.getActivity(), CollectedPersonsActivity.class);
                adapter.fragment.getActivity().startActivity(collectedPersons);

                //Log Saved Contact
                StatisticsManager.getInstance().logEvent("saved_contact");

                break;
            case ContactFragment.VIEW_TYPE_COLLECTED_GROUP:
                Intent collectedGroup = new Intent(adapter.fragment.getActivity(), CollectedGroupActivity.class);
                adapter.fragment.getActivity().startActivity(collectedGroup);

                //Log Saved Group
                StatisticsManager.getInstance().logEvent("saved_group");

                break;
            case ContactFragment.VIEW_TYPE_COMPANY:
                // For a company, the whole Company object is passed under the company key.
                if (item.value instanceof Company) {
                    Intent intent = new Intent(adapter.fragment.getActivity(), OrganizationListActivity.class);
                    intent.putExtra("param_intent_company", (Company) item.value);
                    adapter.fragment.getActivity().startActivity(intent);
                } else if (item.value instanceof Department) {
                    Intent intent = new Intent(adapter.fragment.getActivity(), OrganizationListActivity.class);
                    // For a department, its id is passed along with the row's extra, which
                    // loadItems sets to the owning company.
                    intent.putExtra("param_intent_department", ((Department) item.value).mDepartmentId);
                    intent.putExtra("param_intent_company", (Department) item.extra);
                    adapter.fragment.getActivity().startActivity(intent);
                } else if (item.value instanceof Person) {
                    Intent intent = new Intent(adapter.fragment.getActivity(), PersonInfoActivity.class);
                    // For a person, only the uid is passed, so PersonInfoActivity receives just
                    // that id.
                    intent.putExtra("param_intent_person_id", ((Person) item.value).mUid);
                    adapter.fragment.getActivity().startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
