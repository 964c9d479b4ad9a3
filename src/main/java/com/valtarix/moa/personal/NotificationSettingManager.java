/*
 * Keeps the signed-in user's notification settings in a SharedPreferences file named after the
 * user id, plus an in-memory NotificaitonSettingData copy. getInstance replaces the singleton when
 * the account's user id differs from the one last loaded, and getSettings reloads in place for the
 * same case. The save methods update the copy and the file together. They need a prior load with a
 * non-null user id, because otherwise preferences and settingData stay null.
 */
package com.valtarix.moa.personal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.personal.data.NotificaitonSettingData;

public class NotificationSettingManager {


    private static NotificationSettingManager instance;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Static id of the user whose data was last loaded. A null current id never triggers a reload,
     * so the previously loaded user's data stays in use.
     */
    private static String userId;
    private NotificaitonSettingData settingData;

    private NotificationSettingManager() {}

    /**
     * The context argument is stored, but loading reads through AppConfig.appContext instead.
     */
    public synchronized static NotificationSettingManager getInstance(Context context) {
        if (instance == null || (AccountInfoManager.INSTANCE.getUserID() != null && !AccountInfoManager.INSTANCE.getUserID().equals(userId))) {
            instance = new NotificationSettingManager(context);
        }
        return instance;
    }

    private NotificationSettingManager(Context context) {
        this.context = context;
        loadSettings();
    }

    private void loadSettings() {
        if (AccountInfoManager.INSTANCE.getUserID() != null) {
            userId = AccountInfoManager.INSTANCE.getUserID();
            // Above API 10, MODE_MULTI_PROCESS is used so that other processes reading the same
            // file see updates. Older versions fall back to MODE_PRIVATE.
            if (Build.VERSION.SDK_INT > 10) {
                preferences = AppConfig.appContext.getSharedPreferences(AccountInfoManager.INSTANCE.getUserID(),
                        Context.MODE_MULTI_PROCESS);
            } else {
                preferences = AppConfig.appContext.getSharedPreferences(AccountInfoManager.INSTANCE.getUserID(),
                        Context.MODE_PRIVATE);
            }
            settingData = new NotificaitonSettingData();
            // Defaults for a user with nothing saved: disturb mode is off, while shake, sound, new
            // notifications and details are on. The start time defaults to 23 * 60 = 1380 and the
            // end time to 420.
            settingData.isOpenDisturbModel = preferences.getBoolean("isOpenDisturbModel", false);
            settingData.isOpenShakeModel = preferences.getBoolean("isOpenShakeModel", true);
            settingData.isOpenSoundModel = preferences.getBoolean("isOpenSoundModel", true);
            settingData.isReceiveNewNotification = preferences.getBoolean("isReceiveNewNotification", true);
            settingData.isShowNotificationDetail = preferences.getBoolean("isShowNotificationDetail", true);
            settingData.unDisturbEndTime = preferences.getInt("unDisturbEndTime", 420);
            settingData.unDisturbStartTime = preferences.getInt("unDisturbStartTime", 23 * 60);
        }
    }

    public void saveNotificationSettings(boolean isReceiveNewNotification, boolean isOpenShakeModel,
                                         boolean isOpenSoundModel, boolean isShowNotificationDetail) {
        settingData.isReceiveNewNotification = isReceiveNewNotification;
        settingData.isOpenSoundModel = isOpenSoundModel;
        settingData.isOpenShakeModel = isOpenShakeModel;
        settingData.isShowNotificationDetail = isShowNotificationDetail;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isReceiveNewNotification", isReceiveNewNotification);
        editor.putBoolean("isOpenShakeModel", isOpenShakeModel);
        editor.putBoolean("isOpenSoundModel", isOpenSoundModel);
        editor.putBoolean("isShowNotificationDetail", isShowNotificationDetail);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * The end time comes before the start time in the argument order.
     */
    public void saveDisturbSettings(boolean isOpenDisturbModel, int unDisturbEndTime, int unDisturbStartTime) {
        settingData.isOpenDisturbModel = isOpenDisturbModel;
        settingData.unDisturbStartTime = unDisturbStartTime;
        settingData.unDisturbEndTime = unDisturbEndTime;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isOpenDisturbModel", isOpenDisturbModel);
        editor.putInt("unDisturbEndTime",unDisturbEndTime);
        editor.putInt("unDisturbStartTime",unDisturbStartTime);
        editor.commit();
    }

    public NotificaitonSettingData getSettings() {
        // Reloads into the existing instance when nothing is loaded yet or the signed-in user has
        // changed. It can still return null when no user id is available.
        if (settingData == null || (AccountInfoManager.INSTANCE.getUserID() != null && !AccountInfoManager.INSTANCE.getUserID().equals(userId))) {
            loadSettings();
        }
        return settingData;
    }
}
