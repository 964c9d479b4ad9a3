package com.valtarix.moa.personal.settings;

import android.app.AlertDialog;
import android.view.View;

import com.valtarix.moa.widget.CustomPromptDialog;

class TimePickerConfirmListener implements View.OnClickListener {

    final SettingNoDisturbActivity activity;
    final AlertDialog dialog;
    final int type;

    TimePickerConfirmListener(SettingNoDisturbActivity activity, AlertDialog dialog, int type) {
        this.activity = activity;
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        String timeStr = activity.hourWheel.getCurrentItem() + ":" + activity.minuteWheel.getCurrentItem();
        dialog.cancel();
        int startTime;
        int endTime;
        // Type 1 tests the picked value as the new start against the current end; any other type
        // tests it as the new end against the current start.
        if (type == 1) {
            startTime = activity.hourWheel.getCurrentItem() * 60 + activity.minuteWheel.getCurrentItem();
            endTime = activity.endTime;
        } else {
            startTime = activity.startTime;
            endTime = activity.hourWheel.getCurrentItem() * 60 + activity.minuteWheel.getCurrentItem();
        }
        // For example, with an end of 390, picking 6 and 30 as the start gives 390, so the prompt
        // appears and neither time changes; the dialog is already closed either way.
        if (startTime == endTime) {
            CustomPromptDialog.createDialog(activity).setContentText("开始时段与结束时段不能相同！").setPositiveButton("确定", null).show();
        } else {
            if (type == 1) {
                activity.startTime = activity.hourWheel.getCurrentItem() * 60 + activity.minuteWheel.getCurrentItem();
            } else {
                activity.endTime = activity.hourWheel.getCurrentItem() * 60 + activity.minuteWheel.getCurrentItem();
            }
            activity.updateTimeTexts();
        }
    }
}
