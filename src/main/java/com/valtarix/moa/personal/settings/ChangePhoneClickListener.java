/*
 * Forwards a tap on step 3's next button to submitNewPhone with the current new-number and code
 * texts. That method checks both for emptiness.
 */
package com.valtarix.moa.personal.settings;

import android.view.View;

class ChangePhoneClickListener implements View.OnClickListener {
    final UpdatePhoneNumActivity3 activity;

    ChangePhoneClickListener (UpdatePhoneNumActivity3 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.submitNewPhone(activity.newPhoneInput.getText().toString(),
                                activity.codeInput.getText().toString());
    }
}
