/*
 * Handles a tap on one entry of the department path. It cuts the path back to the tapped entry and
 * reloads the department list from Department.findByIdList for the shortened path.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.contact.data.Department;

class DepartmentBreadcrumbClickListener implements View.OnClickListener {

    final OrganizationListActivity.NavigationAdapter holder;
    final int position;
    DepartmentBreadcrumbClickListener(OrganizationListActivity.NavigationAdapter navigationAdapter, int pos) {
        holder = navigationAdapter;
        position = pos;
    }

    @Override
    public void onClick(View view) {
        if (position != holder.activity.navigationItems.size() - 1) {
            // Removes from the end so the indices stay valid. With 4 entries and position 1,
            // indices 3 and 2 go and 2 entries remain. Tapping the last entry removes nothing but
            // still refreshes both adapters.
            for (int i = holder.activity.navigationItems.size() - 1; i > position; i --) {
                holder.activity.navigationItems.remove(i);
            }
        }

        holder.notifyDataSetChanged();
        holder.activity.departmentAdapter.setDepartment(
                Department.findByIdList(
                        holder.activity.company,
                        holder.activity.navigationItems
                ));
        holder.activity.departmentAdapter.notifyDataSetChanged();


    }
}
