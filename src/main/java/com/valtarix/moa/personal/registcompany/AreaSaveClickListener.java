/*
 * Saves the area choice. It hides the save button, copies the fragment's chosen province and area
 * onto the hosting RegistCompanyActivity, and then returns to the previous screen.
 */
package com.valtarix.moa.personal.registcompany;

import android.view.View;

class AreaSaveClickListener implements View.OnClickListener{
    final SelectAreaFragment fragment;

    AreaSaveClickListener(SelectAreaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.saveButton.setVisibility(View.GONE);
        ((RegistCompanyActivity)fragment.getActivity()).selectedProvince = fragment.selectedProvince;
        ((RegistCompanyActivity)fragment.getActivity()).selectedArea = fragment.selectedArea;
        // The values are copied to the activity before goBack(), so the screen shown next can read
        // the new selection.
        fragment.goBack();
    }
}
