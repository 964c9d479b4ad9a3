/*
 * Handles the add button on the no-company row. It logs a company_register statistics event and
 * then opens company registration.
 */
package com.valtarix.moa.contact;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.diagnostics.StatisticsManager;
import com.valtarix.moa.personal.registcompany.RegistCompanyActivity;

class RegisterCompanyClickListener implements View.OnClickListener {
    final ContactFragment.ContactAdapter adapter;

    RegisterCompanyClickListener(ContactFragment.ContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        StatisticsManager.getInstance().logEvent("company_register");

        Intent intent = new Intent(adapter.fragment.getActivity(), RegistCompanyActivity.class);
        // Started through the fragment rather than its activity, so the fragment must still be
        // attached when the tap arrives.
        adapter.fragment.startActivity(intent);
    }
}
