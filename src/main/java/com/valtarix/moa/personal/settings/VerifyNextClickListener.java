/*
 * Passes step 2's typed code to verifyLoginPassword when the next button is tapped; that method
 * starts the check request and the progress dialog.
 */
package com.valtarix.moa.personal.settings;

import android.view.View;

class VerifyNextClickListener implements View.OnClickListener {
    final UpdatePhoneNumActivity2 activity;

    VerifyNextClickListener (UpdatePhoneNumActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.verifyLoginPassword(activity.codeInput.getText().toString());
    }
}
