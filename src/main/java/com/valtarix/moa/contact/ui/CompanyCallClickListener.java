/*
 * Click handler for a phone row in PersonInfoActivity's company list. It reads the company card at
 * its position from the activity's user info when tapped and dials that card's mobile.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.contact.api.ContactUtils;

/**
 * Dials the mobile on the person's card in the company at the row's position.
 */
class CompanyCallClickListener implements View.OnClickListener {
    final PersonInfoActivity.CompanyAdapter adapter;
    /**
     * Index into userInfo.mCompanyInfos, which is read again on every tap.
     */
    final int position;

    CompanyCallClickListener(PersonInfoActivity.CompanyAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ContactUtils.dial(adapter.activity, adapter.activity.userInfo.mCompanyInfos.get(position).mobile);
    }
}
