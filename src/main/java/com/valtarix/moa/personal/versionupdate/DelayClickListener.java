/*
 * Handles the delay button by closing the prompt. When the prompt did not come from the settings
 * page, it first raises the stored delay count that UpdateManager.shouldShowDialog uses to space
 * out later prompts.
 */
package com.valtarix.moa.personal.versionupdate;

import android.view.View;

import com.valtarix.moa.config.AppConfig;

class DelayClickListener implements View.OnClickListener {
    final CUpdateInfoActivity activity;

    DelayClickListener(CUpdateInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.fromSettingPage) {
            // 如果是从应用启动时弹出的窗口，“稍候更新”按钮按下后，记录用户按下次数
            int count = AppConfig.sharedPreferences.getInt(
                    "delay_version_update_cnt", 0);
            // In shouldShowDialog, a count of 1 waits over 24h since the last prompt, 2 waits over
            // 72h, and 3 or more shows nothing unless the update is forced.
            ++count;
            AppConfig.sharedPreferences.edit()
                    .putInt("delay_version_update_cnt", count)
                    .commit();
        }
        activity.finish();
    }
}
