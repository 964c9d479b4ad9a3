/*
 * Handles taps on SelectOrganizationFragment's rows, which list the current department's persons
 * first and its sub-departments after them. A department tap pushes a node onto the fragment's
 * navigationPath, refreshes and scrolls the breadcrumb list, then swaps the organization adapter
 * to the sub-department. A person tap either reports the person at once or goes through the row's
 * checkbox, depending on the fragment's displayType. Everything reads shared fragment state when
 * the tap happens, so the listener holds only the adapter, the view holder and the position it was
 * bound with.
 */
package com.valtarix.moa.contact.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valtarix.moa.contact.data.DepartmentPathNode;

/**
 * Row taps: department rows open one level down; person rows either report the person (single
 * display) or toggle its checkbox.
 */
class OrganizationPickClickListener implements View.OnClickListener {
    final SelectOrganizationFragment.OrganizationAdapter adapter;
    /**
     * Only its class is checked, to tell department rows from person rows, and for persons it
     * supplies the checkbox.
     */
    final RecyclerView.ViewHolder holder;
    /**
     * Adapter position at bind time, counting person rows before department rows.
     */
    final int position;

    OrganizationPickClickListener(SelectOrganizationFragment.OrganizationAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // With no selectListener set, a tap does nothing at all, including drilling into a
        // department.
        if (adapter.fragment.selectListener != null) {
            if (holder instanceof SelectOrganizationFragment.OrganizationAdapter.DepartmentViewHolder) {
                // The sub-department index is position minus the person count, e.g. with 2
                // persons, position 3 gives mDepartments[1].
                if (adapter.department.mPersons != null && adapter.department.mPersons.size() > 0) {
                    // The department check also guards the index arithmetic: a department row can
                    // only exist when mDepartments is non-empty.
                    if (adapter.department.mDepartments != null && adapter.department.mDepartments.size() > 0) {
                        // The node is added before the list is refreshed, so the breadcrumbs show
                        // the department being entered.
                        adapter.fragment.navigationPath.add(new DepartmentPathNode(adapter.department.mDepartments.get(position - adapter.department.mPersons.size()).mDepartmentId, adapter.department.mDepartments.get(position - adapter.department.mPersons.size()).mName));
                        adapter.fragment.navigatorAdapter.notifyDataSetChanged();
                        // The last breadcrumb index is getItemCount() - 1; with 3 nodes it scrolls
                        // to index 2, the node just added.
                        adapter.fragment.navigationView.scrollToPosition(adapter.fragment.navigatorAdapter.getItemCount() - 1);
                        // The index is read from the current department while the argument is
                        // evaluated, before setDepartment replaces it.
                        adapter.fragment.organizationAdapter.setDepartment(adapter.department.mDepartments.get(position - adapter.department.mPersons.size()));
                        // A full refresh is needed because both the persons and the departments
                        // are replaced.
                        adapter.fragment.organizationAdapter.notifyDataSetChanged();
                    }
                } else {
                    // With no persons, rows start with departments, so position indexes
                    // mDepartments directly: position 0 gives mDepartments[0].
                    if (adapter.department.mDepartments != null && adapter.department.mDepartments.size() > 0) {
                        adapter.fragment.navigationPath.add(new DepartmentPathNode(adapter.department.mDepartments.get(position).mDepartmentId, adapter.department.mDepartments.get(position).mName));
                        adapter.fragment.navigatorAdapter.notifyDataSetChanged();
                        adapter.fragment.navigationView.scrollToPosition(adapter.fragment.navigatorAdapter.getItemCount() - 1);
                        adapter.fragment.organizationAdapter.setDepartment(adapter.department.mDepartments.get(position));
                        adapter.fragment.organizationAdapter.notifyDataSetChanged();
                    }
                }
            }
            // The holder type does not change after drilling down, so only one of the two branches
            // runs for a tap.
            if (holder instanceof SelectOrganizationFragment.OrganizationAdapter.PersonViewHolder) {
                // Bit 2 of displayType chooses single display: displayType 3 gives 3 & 2 = 2, so
                // the person is reported; displayType 1 gives 0, so the checkbox path runs.
                if ((adapter.fragment.displayType & 2) == 2) {
                    // Reports the person straight away, without touching the checkbox.
                    adapter.fragment.selectListener.onClickSingleDisplay(adapter.department.mPersons.get(position));
                } else {
                    // performClick goes through PersonCheckClickListener, so a row tap and a box
                    // tap share one path.
                    if (!adapter.fragment.selectListener.isAlreadyIn(adapter.department.mPersons.get(position).mUid)) {
                        ((SelectOrganizationFragment.OrganizationAdapter.PersonViewHolder) holder).personCheckBox.performClick();
                    }
                }
            }
        }
    }
}
