package com.valtarix.moa;

import android.content.Intent;
import android.view.View;

/**
 * "Log in again": the account is already logged out, so every screen is asked to close and the one
 * in front (this prompt) opens the login screen (BaseActivity.BaseForegroundReceiver).
 */
class ReloginClickListener implements View.OnClickListener {
    final MOAReloginActivity activity;

    ReloginClickListener(MOAReloginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendBroadcast(new Intent(BaseActivity.GLOBAL_BROADCAST_RELOGIN_ACTION),
                BaseActivity.GLOBAL_BROADCAST_PERMISSION);
    }
}
