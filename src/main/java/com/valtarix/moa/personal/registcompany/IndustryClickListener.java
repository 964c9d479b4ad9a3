/*
 * Opens the industry selection step from the main registration form as a back-stack entry, with no
 * arguments.
 */
package com.valtarix.moa.personal.registcompany;

import android.view.View;

class IndustryClickListener implements View.OnClickListener {
    final RegistCompanyMainFragment fragment;

    IndustryClickListener(RegistCompanyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.goToStep3("SelectIndustryFragment", null, false);
    }
}
