/*
 * Click handler that sets the screen's gender to 2 and redraws the female mark. Nothing is saved
 * until Save is pressed.
 */
package com.valtarix.moa.personal.persiondetail;

import android.view.View;

class FemaleClickListener implements View.OnClickListener {

    final ChooseGenderActivity activity;

    FemaleClickListener(ChooseGenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.gender = 2;
        activity.updateGenderViews();
    }

}
