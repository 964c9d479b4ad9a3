/*
 * Click handler that opens ChooseGenderActivity for a result under genderRequestCode. This lets
 * the profile screen's onActivityResult refresh the gender label once the choice is saved.
 */
package com.valtarix.moa.personal.persiondetail;

import android.content.Intent;
import android.view.View;

class GenderClickListener implements View.OnClickListener {

    final PersionDetailActivitiy activity;

    GenderClickListener(PersionDetailActivitiy activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity,
                ChooseGenderActivity.class);
        activity.startActivityForResult(intent,
                activity.genderRequestCode);
    }

}
