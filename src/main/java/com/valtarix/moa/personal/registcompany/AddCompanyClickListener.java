/*
 * Handles the tap on the company list's registration button: it logs a "company_register"
 * statistics event, then starts the registration activity on top of the list.
 */
package com.valtarix.moa.personal.registcompany;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.diagnostics.StatisticsManager;

class AddCompanyClickListener implements View.OnClickListener {
    final CompanyListActivity activity;

    AddCompanyClickListener(CompanyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StatisticsManager.getInstance().logEvent("company_register");
        Intent intent = new Intent(activity, RegistCompanyActivity.class);
        activity.startActivity(intent);
    }
}
