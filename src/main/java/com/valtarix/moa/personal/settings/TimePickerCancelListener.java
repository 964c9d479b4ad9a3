package com.valtarix.moa.personal.settings;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel button of the time picker: it closes the dialog and keeps both times as they were.
 */
class TimePickerCancelListener implements View.OnClickListener {

    final SettingNoDisturbActivity activity;
    final AlertDialog dialog;

    TimePickerCancelListener(SettingNoDisturbActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
