/*
 * Acts as the discard dialog's negative-button callback. Its body is empty, so the registration
 * form stays open.
 */
package com.valtarix.moa.personal.registcompany;

import com.valtarix.moa.widget.CustomPromptDialog;

class CancelDialogListener implements CustomPromptDialog.ButtonCallback {
    final RegistCompanyActivity activity;

    CancelDialogListener(RegistCompanyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
    }
}
