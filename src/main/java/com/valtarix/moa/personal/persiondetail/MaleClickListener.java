/*
 * Click handler that sets the screen's gender to 1 and redraws the male mark. Nothing is saved
 * until Save is pressed.
 */
package com.valtarix.moa.personal.persiondetail;

import android.view.View;

class MaleClickListener implements View.OnClickListener {

    final ChooseGenderActivity activity;

    MaleClickListener(ChooseGenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.gender = 1;
        activity.updateGenderViews();
    }

}
