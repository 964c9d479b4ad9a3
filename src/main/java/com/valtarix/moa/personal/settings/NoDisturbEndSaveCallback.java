package com.valtarix.moa.personal.settings;

import io.rong.imlib.RongIMClient;

/**
 * Result of saving quiet hours after an end-time change.
 */
class NoDisturbEndSaveCallback extends RongIMClient.OperationCallback {

    final SettingNoDisturbActivity activity;

    NoDisturbEndSaveCallback(SettingNoDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // The settings copy the current start/end only once the save succeeds.
        activity.settingData.unDisturbStartTime = activity.startTime;
        activity.settingData.unDisturbEndTime = activity.endTime;
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
    }
}
