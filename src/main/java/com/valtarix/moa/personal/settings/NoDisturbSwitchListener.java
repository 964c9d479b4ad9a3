package com.valtarix.moa.personal.settings;

import android.widget.CompoundButton;

import com.valtarix.moa.diagnostics.StatisticsManager;

/**
 * Switch handler: it records on/off in the settings only and saves nothing remotely.
 */
class NoDisturbSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final SettingNoDisturbActivity activity;

    NoDisturbSwitchListener(SettingNoDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.settingData.isOpenDisturbModel = isChecked;
        if (isChecked) {
            // Only turning the mode on is counted.
            StatisticsManager.getInstance().logEvent("no_disturb");
        }
    }
}
