/*
 * Runs when the user confirms discarding the registration form. It hides the soft keyboard and
 * posts the activity's closing 100 ms later on a new Handler, so the close runs after this
 * callback returns.
 */
package com.valtarix.moa.personal.registcompany;

import android.os.Handler;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.widget.CustomPromptDialog;

class ConfirmDialogListener implements CustomPromptDialog.ButtonCallback {
    final RegistCompanyActivity activity;

    ConfirmDialogListener(RegistCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        activity.hideKeyboard();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OBActivityHelper.closeActivity(activity);
            }
        }, 100);
    }
}
