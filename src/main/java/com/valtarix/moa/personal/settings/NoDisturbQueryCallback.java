package com.valtarix.moa.personal.settings;

import android.text.TextUtils;

import com.valtarix.android.foundation.utility.QLog;

import io.rong.imlib.RongIMClient;

class NoDisturbQueryCallback extends RongIMClient.GetNotificationQuietHoursCallback {

    final SettingNoDisturbActivity activity;

    NoDisturbQueryCallback(SettingNoDisturbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String startTime, int spanMinutes) {
        QLog.d("RongIMClient.getNotificationQuietHours", startTime + "-" + spanMinutes);
        // An empty start string means no quiet hours are set, so the mode is marked off and the
        // activity's start and end minutes are left as they were.
        if (!TextUtils.isEmpty(startTime)) {
            activity.startTime = Integer.parseInt(startTime.split(":")[0]) * 60
                    + Integer.parseInt(startTime.split(":")[1]);
            // The end wraps past midnight: a start of "22:30" is 1350, and a span of 480 gives
            // (1350 + 480) % 1440 = 390, which is 06:30.
            activity.endTime = (activity.startTime + spanMinutes) % 1440;
            activity.settingData.isOpenDisturbModel = true;
        } else {
            activity.settingData.isOpenDisturbModel = false;
        }
        activity.disturbSwitch.setChecked(activity.settingData.isOpenDisturbModel);
        activity.updateTimeTexts();
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        activity.disturbSwitch.setChecked(activity.settingData.isOpenDisturbModel);
        activity.updateTimeTexts();
    }
}
