/*
 * Opens the contact search screen for the activity's current company, passing the company id and a
 * search type of 2 as intent extras.
 */
package com.valtarix.moa.contact.ui;

import android.content.Intent;
import android.view.View;

/**
 * 跳转到搜索页
 */
class SearchClickListener3 implements View.OnClickListener {

    final OrganizationListActivity activity;

    SearchClickListener3(OrganizationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ContactSearchActivity.class);
        intent.putExtra("param_intent_company_id", activity.company.mCompanyId);
        intent.putExtra("param_intent_search_type", 2);
        activity.startActivity(intent);
    }
}
