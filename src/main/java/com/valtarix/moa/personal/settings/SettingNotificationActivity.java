/*
 * Edits four notification toggles: receive new notifications, show details, sound and shake.
 * loadSettings reads the shared settings object from NotificationSettingManager, and initViews
 * sets each switch from it. This activity then listens to all four switches. A change only updates
 * the in-memory settingData, and onStop saves it through saveNotificationSettings.
 */
package com.valtarix.moa.personal.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CompoundButton;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.personal.NotificationSettingManager;
import com.valtarix.moa.personal.data.NotificaitonSettingData;
import com.valtarix.moa.widget.SwitchButton;

public class SettingNotificationActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchButton receiveNotifySwitch;
    private SwitchButton detailSwitch;
    private SwitchButton soundSwitch;
    private SwitchButton shakeSwitch;

    private NotificaitonSettingData settingData;
    private String userId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_disturb_setting);
        setHeaderTitle("设置");
        // Must run before initViews, which reads settingData to set the switch states. Without a
        // user it finishes the screen, and nothing more is built.
        loadSettings();
        if (isFinishing()) {
            return;
        }
        initViews();
        bindListeners();
    }

    private void initViews() {
        receiveNotifySwitch = (SwitchButton) findViewById(R.id.cb_recive_new_notification);
        detailSwitch = (SwitchButton) findViewById(R.id.cb_show_notification_detail);
        soundSwitch = (SwitchButton) findViewById(R.id.cb_open_sound);
        shakeSwitch =(SwitchButton) findViewById(R.id.cb_open_shake);
        // Called before bindListeners, so these initial states do not pass through
        // onCheckedChanged.
        receiveNotifySwitch.setCheckedImmediately(settingData.isReceiveNewNotification);
        detailSwitch.setCheckedImmediately(settingData.isShowNotificationDetail);
        soundSwitch.setCheckedImmediately(settingData.isOpenSoundModel);
        shakeSwitch.setCheckedImmediately(settingData.isOpenShakeModel);
    }

    private void loadSettings() {
        userId = AccountInfoManager.INSTANCE.getUserID();
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        settingData = NotificationSettingManager.getInstance(AppConfig.appContext).getSettings();
    }

    private void bindListeners() {
        shakeSwitch.setOnCheckedChangeListener(this);
        soundSwitch.setOnCheckedChangeListener(this);
        receiveNotifySwitch.setOnCheckedChangeListener(this);
        detailSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps each switch id to its field; nothing is persisted until onStop.
        switch (buttonView.getId()){
            case R.id.cb_recive_new_notification:{
                settingData.isReceiveNewNotification = isChecked;
                break;
            }
            case R.id.cb_show_notification_detail:{
                settingData.isShowNotificationDetail = isChecked;
                break;
            }
            case R.id.cb_open_sound:{
                settingData.isOpenSoundModel = isChecked;
                break;
            }
            case R.id.cb_open_shake:{
                settingData.isOpenShakeModel = isChecked;
                break;
            }
            default: break;
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // The argument order is receive, shake, sound, detail, which differs from the order of the
        // switches; keep it matched to saveNotificationSettings when changing either one.
        NotificationSettingManager.getInstance(AppConfig.appContext).saveNotificationSettings(
                settingData.isReceiveNewNotification,
                settingData.isOpenShakeModel,
                settingData.isOpenSoundModel,
                settingData.isShowNotificationDetail);
    }


    @Override protected void onDestroy() {
        super.onDestroy();
    }
}
