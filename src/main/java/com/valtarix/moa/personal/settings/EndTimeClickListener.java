package com.valtarix.moa.personal.settings;

import android.view.View;

/**
 * Opens the picker on the end time. Type 2 marks it as the end.
 */
class EndTimeClickListener implements View.OnClickListener {

    final SettingNoDisturbActivity activity;

    EndTimeClickListener(SettingNoDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showTimePicker(activity.endTime / 60, activity.endTime % 60, 2);
    }
}
