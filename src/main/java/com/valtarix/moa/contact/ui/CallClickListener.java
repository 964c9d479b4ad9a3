/*
 * Phone button handler on a person row in OrganizationListActivity. It reads the person at its
 * position in the adapter's current department and dials that person's mobile.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.contact.api.ContactUtils;

/**
 * 点击电话按钮
 */
class CallClickListener implements View.OnClickListener {

    final OrganizationListActivity.DepartmentAdapter holder;
    /**
     * Index into currentDepartment.mPersons, looked up at tap time, not when the listener was
     * built.
     */
    final int position;

    CallClickListener(OrganizationListActivity.DepartmentAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ContactUtils.dial(holder.context, holder.currentDepartment.mPersons.get(position).mMobile);
    }
}
