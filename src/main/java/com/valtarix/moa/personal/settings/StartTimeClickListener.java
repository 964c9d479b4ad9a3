package com.valtarix.moa.personal.settings;

import android.view.View;

/**
 * Opens the picker on the start time. Type 1 marks it as the start.
 */
class StartTimeClickListener implements View.OnClickListener {

    final SettingNoDisturbActivity activity;

    StartTimeClickListener(SettingNoDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Minutes since midnight are split back into hour and minute. For example, 1350 gives 22
        // and 30.
        activity.showTimePicker(activity.startTime / 60, activity.startTime % 60, 1);
    }
}
