/*
 * Handles a tap on a breadcrumb node. It cuts navigationPath back to that node, looks up the
 * department the remaining path leads to, and refreshes both lists.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.contact.data.Department;

class NavigatorClickListener implements View.OnClickListener {
    final SelectOrganizationFragment.NavigatorAdapter navigatorAdapter;
    final int position;

    NavigatorClickListener(SelectOrganizationFragment.NavigatorAdapter navigatorAdapter, int position) {
        this.navigatorAdapter = navigatorAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Nodes are removed from the end, which keeps lower indexes valid. With a path of 4 and a
        // tap on position 1, indexes 3 and 2 go and 2 nodes remain. Tapping the last node removes
        // nothing.
        if (position != navigatorAdapter.fragment.navigationPath.size() - 1) {
            for (int i = navigatorAdapter.fragment.navigationPath.size() - 1; i > position; i--) {
                navigatorAdapter.fragment.navigationPath.remove(i);
            }
        }
        navigatorAdapter.notifyDataSetChanged();
        navigatorAdapter.fragment.organizationAdapter.setDepartment(Department.findByIdList(navigatorAdapter.fragment.company, navigatorAdapter.fragment.navigationPath));
        navigatorAdapter.fragment.organizationAdapter.notifyDataSetChanged();
    }
}
