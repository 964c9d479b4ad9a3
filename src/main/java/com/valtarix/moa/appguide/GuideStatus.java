/*
 * Stores in SharedPreferences whether the new-user guide has been shown. The key ends with the app
 * version, so each version starts out unseen.
 */
package com.valtarix.moa.appguide;

import com.valtarix.moa.config.AppConfig;

/**
 * 记录新用户引导页是否已展示.
 */
public class GuideStatus {

    private static final String shownKey = "newuser_startguide_showup" + AppConfig.appVersion;

    public static boolean isShown() {
        return AppConfig.sharedPreferences.getBoolean(shownKey, false);
    }

    public static void setShown(boolean value) {
        // commit() writes synchronously, so the flag is on disk before the caller navigates away.
        AppConfig.sharedPreferences.edit().putBoolean(
                shownKey, value).commit();
    }
}
