/*
 * Edits the do-not-disturb window for notifications, held as start and end minutes after midnight.
 * loadSettings seeds startTime, endTime and the switch from NotificationSettingManager and draws
 * the times. It also asks RongIMClient for the server's quiet hours through
 * NoDisturbQueryCallback. Taps on the time rows and the picker's buttons go to listener classes
 * that receive this activity, and updateTimeTexts redraws the labels. onStop writes the times
 * back, saves them locally, and then either removes or sets the server quiet hours.
 */
package com.valtarix.moa.personal.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.personal.NotificationSettingManager;
import com.valtarix.moa.personal.data.NotificaitonSettingData;
import com.valtarix.moa.widget.SwitchButton;
import com.valtarix.moa.widget.wheelview.WheelView;
import com.valtarix.moa.widget.wheelview.adapters.NumberWheelAdapter;

import io.rong.imlib.RongIMClient;

public class SettingNoDisturbActivity extends BaseActivity {
    private int modeOne = 1;
    private int modeTwo = 2;
    SwitchButton disturbSwitch;
    private LinearLayout fromTimeLayout;
    private LinearLayout toTimeLayout;
    private TextView fromTimeText;
    private TextView toTimeText;
    NotificaitonSettingData settingData;
    /**
     * startTime and endTime are minutes since midnight; for example, 1320 is 22:00 because 1320 /
     * 60 = 22 and 1320 % 60 = 0.
     */
    int startTime;
    int endTime;

    private String userId;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_setting);
        setHeaderTitle("设置");
        initViews();
        // Must run after initViews, since it sets the switch and both time labels.
        loadSettings();
        bindListeners();
    }

    private void initViews() {
        disturbSwitch = (SwitchButton) findViewById(R.id.cb_is_open_no_disturb);
        fromTimeText = (TextView) findViewById(R.id.tv_from_time);
        toTimeText = (TextView) findViewById(R.id.tv_to_time);
        fromTimeLayout = (LinearLayout) findViewById(R.id.ll_from_time);
        toTimeLayout = (LinearLayout) findViewById(R.id.ll_to_time);
    }

    private void loadSettings() {
        userId = AccountInfoManager.INSTANCE.getUserID();
        // Without a user id, the screen finishes before it reads any settings.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        settingData =
                NotificationSettingManager.getInstance(AppConfig.appContext).getSettings();
        startTime = settingData.unDisturbStartTime;
        endTime = settingData.unDisturbEndTime;

        // Set before bindListeners attaches the change listener, so loading the saved state does
        // not trigger that listener.
        disturbSwitch.setCheckedImmediately(settingData.isOpenDisturbModel);
        updateTimeTexts();
        /** Get state from server */
        RongIMClient.getInstance().getNotificationQuietHours(new NoDisturbQueryCallback(this));
    }

    private void bindListeners() {
        disturbSwitch.setOnCheckedChangeListener(new NoDisturbSwitchListener(this));
        fromTimeLayout.setOnClickListener(new StartTimeClickListener(this));
        toTimeLayout.setOnClickListener(new EndTimeClickListener(this));
    }

    /**
     * Runs each time the screen leaves view, not only on exit, so every stop saves locally and
     * makes a server call.
     */
    @Override protected void onStop() {
        super.onStop();
        // Copies the working times back into settingData before it is saved.
        settingData.unDisturbStartTime = startTime;
        settingData.unDisturbEndTime = endTime;

        NotificationSettingManager.getInstance(AppConfig.appContext)
                .saveDisturbSettings(settingData.isOpenDisturbModel, settingData.unDisturbEndTime,
                        settingData.unDisturbStartTime);

        /** Save settings to server */
        if (!settingData.isOpenDisturbModel){
            RongIMClient.getInstance().removeNotificationQuietHours(new NoDisturbStartSaveCallback(this));
        }else {
            // Span in minutes, wrapping past midnight when the end is earlier than the start.
            // Start 1320 (22:00) and end 420 (07:00) give 420 + 1440 - 1320 = 540; equal start and
            // end give 0.
            int span = endTime < startTime? ( endTime + 24 * 60 - startTime): (endTime - startTime);
            int startHour = startTime / 60;
            int startMinute = startTime % 60;
            // Builds the start as HH:mm:00 with two-digit fields; for example, 1320 becomes
            // 22:00:00 and 65 becomes 01:05:00.
            StringBuilder builder = new StringBuilder();
            builder.append(startHour < 10 ? "0"+startHour : startHour+"")
                    .append(":")
                    .append(startMinute < 10? "0"+startMinute : startMinute+"")
                    .append(":00");
            RongIMClient.getInstance().setNotificationQuietHours(builder.toString(),span, new NoDisturbEndSaveCallback(this));
        }
    }

    /**
     * Formats both times as HH:mm from minutes since midnight. The end gets the next-day marker 次日
     * unless it is later than the start: start 1320 and end 420 show 22:00 and 次日07:00, and equal
     * times also get the marker.
     */
    final void updateTimeTexts() {
        int hour = startTime / 60;
        int min = startTime % 60;
        fromTimeText.setText((hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min));
        hour = endTime / 60;
        min = endTime % 60;
        toTimeText.setText((startTime < endTime ? "" : "次日") +(hour < 10 ? "0" + hour : hour) + ":" + (min < 10 ? "0" + min : min));
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    /** 时间选择器控件 */
    WheelView hourWheel;
    WheelView minuteWheel;

    /**
     * Shows a bottom-anchored dialog that the back key cannot dismiss, holding cyclic hour and
     * minute wheels set to hourValue and minuteValue. Both adapters start at 0, so each item's
     * index equals its value. Confirm goes to TimePickerConfirmListener, which also receives raw,
     * and cancel goes to TimePickerCancelListener; both get the dialog.
     */
    final void showTimePicker(int hourValue, int minuteValue, final int raw) {
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        // show() comes first so the AlertDialog builds its own content; setContentView then
        // replaces that content with the picker layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.time_picker);
        window.setGravity(Gravity.BOTTOM);
        // Gives the dialog window full width and a height that wraps its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The wheels live in fields, so each call replaces the ones from any earlier picker.
        hourWheel = (WheelView)window.findViewById(R.id.hour);
        initHourWheel();
        minuteWheel = (WheelView)window.findViewById(R.id.mins);
        initMinuteWheel();
        hourWheel.setCurrentItem(hourValue);
        minuteWheel.setCurrentItem(minuteValue);
        hourWheel.setVisibleItems(3);
        minuteWheel.setVisibleItems(3);
        TextView confirm = (TextView)window.findViewById(R.id.tv_confirm);
        TextView cancle = (TextView)window.findViewById(R.id.tv_cancle);
        confirm.setOnClickListener(new TimePickerConfirmListener(this, dialog, raw));
        cancle.setOnClickListener(new TimePickerCancelListener(this, dialog));
    }

    /** 初始化小时时间选择控件 */
    private void initHourWheel() {
        // Hours 0 to 23, formatted as two digits, with the hour unit appended as a label.
        WheelTimeAdapter hourAdapter = new WheelTimeAdapter(this, 0, 23, "%02d");
        hourAdapter.setLabel(" 时");
        hourWheel.setViewAdapter(hourAdapter);
        // Cyclic, so scrolling past 23 wraps back to 00.
        hourWheel.setCyclic(true);
    }

    /** 初始化分时间选择控件 */
    private void initMinuteWheel() {
        // Minutes 0 to 59, formatted as two digits, wrapping after 59.
        WheelTimeAdapter minuteAdapter = new WheelTimeAdapter(this, 0, 59, "%02d");
        minuteAdapter.setLabel(" 分");
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.setCyclic(true);
    }

    /**
     * Number adapter that inflates its own item layout and appends the label to each formatted
     * number.
     */
    private class WheelTimeAdapter extends NumberWheelAdapter {
        private Context context;
        /** Unit shown after each number, e.g. " 时" */
        private String label = "";

        public WheelTimeAdapter(Context context, int minValue, int maxValue, String format) {
            super(context,minValue, maxValue, format);
            this.context = context;
        }

        @Override public void setLabel(String label) {
            super.setLabel(label);
            // A copy is kept because getItemView builds its own text and adds the label to it.
            this.label = label;
        }

        @Override public View getEmptyItemView(View convertView, ViewGroup parent) {
            // Returns null, so no view is supplied for empty slots.
            return null;
        }

        @Override public View getItemView(int index, View convertView, ViewGroup parent) {
            View view = null;
            // Any index outside 0 to getItemCount() - 1 returns null.
            if (index >= 0 && index < getItemCount()) {

                ViewHolder holder;
                // Reuses a recycled view and the ViewHolder in its tag; otherwise it inflates a
                // new view and stores a new holder on it.
                if (convertView != null) {
                    view = convertView;
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_date_and_time_picker, parent, false);
                    holder.dateText = (TextView) view.findViewById(R.id.tv_date);
                    view.setTag(holder);
                }
                CharSequence v = getItemText(index);
                // A null item text becomes empty, so the cell shows only the label.
                if (v == null) {
                    v = "";
                }
                holder.dateText.setText(v.toString() + label);
            }
            return view;
        }

        /**
         * Observers are neither stored nor notified by this adapter.
         */
        @Override public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        class ViewHolder {
            TextView dateText;
        }
    }
}
