/*
 * Moves the phone-change flow on to UpdatePhoneNumActivity2, where an SMS code for the current
 * number is requested and checked.
 */
package com.valtarix.moa.personal.settings;

import android.content.Intent;
import android.view.View;

class OpenStep2ClickListener implements View.OnClickListener {
    final UpdatePhoneNumActivity activity;
    OpenStep2ClickListener (UpdatePhoneNumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, UpdatePhoneNumActivity2.class);
        activity.startActivity(intent);
    }
}
