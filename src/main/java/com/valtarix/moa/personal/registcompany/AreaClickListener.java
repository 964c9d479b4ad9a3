/*
 * Opens the area selection step from the main registration form as a back-stack entry, with no
 * arguments.
 */
package com.valtarix.moa.personal.registcompany;

import android.view.View;

class AreaClickListener implements View.OnClickListener {
    final RegistCompanyMainFragment fragment;

    AreaClickListener(RegistCompanyMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.goToStep3("SelectAreaFragment", null, false);
    }
}
