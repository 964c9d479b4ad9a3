/*
 * Click handler for a company card row in PersonInfoActivity. It reads the card at its position
 * when tapped and passes the card's phone field to ContactUtils.dial.
 */
package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.contact.api.ContactUtils;

/**
 * Set on the fixed-line row of a company card: dials that number.
 */
class CompanyMessageClickListener implements View.OnClickListener {
    final PersonInfoActivity.CompanyAdapter adapter;
    /**
     * Index into userInfo.mCompanyInfos, which is read again on every tap.
     */
    final int position;

    CompanyMessageClickListener(PersonInfoActivity.CompanyAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        ContactUtils.dial(adapter.activity, adapter.activity.userInfo.mCompanyInfos.get(position).phone);
    }
}
