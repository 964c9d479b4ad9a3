/*
 * Starts a version check from the about screen when the network type is non-zero, and otherwise
 * shows a network-error toast.
 */
package com.valtarix.moa.personal.settings;

import android.view.View;
import android.widget.Toast;

import com.valtarix.android.foundation.connection.OBNetworkMonitor;
import com.valtarix.moa.config.AppConfig;

class CheckUpdateClickListener implements View.OnClickListener {
    final AboutUsActivity activity;

    CheckUpdateClickListener (AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The version row is made unclickable first, so further taps do nothing while a check
        // runs. UpdateCheckCallback re-enables it on either outcome, and the no-network branch
        // below re-enables it directly.
        activity.appVersionLayout.setClickable(false);
        if (OBNetworkMonitor.getNetworkType() != 0) {
            activity.updateChecker.requestVersionData();
        } else {
            Toast.makeText(AppConfig.appContext, "网络错误，请检查网络设置", Toast.LENGTH_SHORT).show();
            activity.appVersionLayout.setClickable(true);
        }
    }
}
