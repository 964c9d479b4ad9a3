/*
 * Saves the industry choice. It hides the save button, copies the selected industry onto the
 * hosting RegistCompanyActivity and returns to the previous screen.
 */
package com.valtarix.moa.personal.registcompany;

import android.view.View;

class IndustrySaveClickListener implements View.OnClickListener{

    final SelectIndustryFragment fragment;

    IndustrySaveClickListener(SelectIndustryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.saveButton.setVisibility(View.GONE);
        ((RegistCompanyActivity)fragment.getActivity()).selectedIndustry = fragment.selectedIndustry;
        fragment.goBack();
    }
}
