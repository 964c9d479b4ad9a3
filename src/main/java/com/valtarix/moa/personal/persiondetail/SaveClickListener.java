/*
 * Click handler for the header Save button. It only forwards to ChooseGenderActivity.saveGender.
 */
package com.valtarix.moa.personal.persiondetail;

import android.view.View;

class SaveClickListener implements  View.OnClickListener {

    final ChooseGenderActivity activity;

    SaveClickListener(ChooseGenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveGender();
    }

}
