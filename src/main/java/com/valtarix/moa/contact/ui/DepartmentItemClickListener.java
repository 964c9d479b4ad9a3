/*
 * Handles taps on rows of the organization list, where the current department's persons come first
 * and its sub-departments follow. A person row opens that person's profile screen. A
 * sub-department row makes that department the adapter's current one. It then adds a node to the
 * activity's breadcrumb list and scrolls the breadcrumb bar to the new end. The listener reads and
 * changes the activity's adapters, lists and views directly.
 */
package com.valtarix.moa.contact.ui;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.DepartmentPathNode;

/**
 * 部门项点击
 */
class DepartmentItemClickListener implements OrganizationListActivity.OnDepartmentClickListener {

    final OrganizationListActivity activity;

    DepartmentItemClickListener(OrganizationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        Department department = activity.departmentAdapter.getDepartment();
        // When persons exist, positions 0 to n-1 are persons, and higher positions index
        // sub-departments offset by the person count n.
        if (department.mPersons != null && department.mPersons.size() > 0) {
            if (position < department.mPersons.size()) {
                Intent intent = new Intent(activity, PersonInfoActivity.class);
                intent.putExtra("param_intent_person_id", department.mPersons.get(position).mUid);
                activity.startActivity(intent);
            } else if(department.mDepartments != null && department.mDepartments.size() > 0) {
                // Example: with 3 persons, position 5 selects sub-department index 5 - 3 = 2.
                activity.departmentAdapter.setDepartment(department.mDepartments.get(position - department.mPersons.size()));
                activity.departmentAdapter.notifyDataSetChanged();
                // The node records the id and name of the department just entered, so the
                // breadcrumb path grows by one level.
                activity.navigationItems.add(new DepartmentPathNode(
                        department.mDepartments.get(position - department.mPersons.size()).mDepartmentId,
                        department.mDepartments.get(position - department.mPersons.size()).mName));
                activity.navigationAdapter.notifyDataSetChanged();
                // The last item is the node just added, so the bar shows the newest level.
                activity.navigationView.scrollToPosition(activity.navigationAdapter.getItemCount() - 1);
            }
        } else {
            // With no persons, the position maps straight to a sub-department index.
            activity.departmentAdapter.setDepartment(department.mDepartments.get(position));
            activity.departmentAdapter.notifyDataSetChanged();
            activity.navigationItems.add(new DepartmentPathNode(
                    department.mDepartments.get(position).mDepartmentId,
                    department.mDepartments.get(position).mName));
            activity.navigationAdapter.notifyDataSetChanged();
            activity.navigationView.scrollToPosition(activity.navigationAdapter.getItemCount() - 1);
        }
    }
}
