package com.valtarix.moa.contact.ui;

import android.view.View;

/**
 * Forwards a department row tap, with the position captured at bind time, to the click listener
 * held by OrganizationListActivity's DepartmentAdapter.
 */
class OrganizationItemClickListener implements View.OnClickListener {

    final OrganizationListActivity.DepartmentAdapter holder;
    final int position;

    OrganizationItemClickListener(OrganizationListActivity.DepartmentAdapter adapter, int pos) {
        holder = adapter;
        position = pos;
    }

    @Override
    public void onClick(View view) {
        holder.clickListener.onItemClick(view, position);
    }
}
