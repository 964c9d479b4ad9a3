package com.valtarix.moa.personal.settings;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.account.AccountInfoManager;

/**
 * Log-out button on the password-changed page.
 */
class LogoutSuccessListener implements View.OnClickListener {

    final UpdateLoginPwdSuccess activity;

    LogoutSuccessListener(UpdateLoginPwdSuccess activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clears the local login, then asks permission holders to show the login screen again.
        AccountInfoManager.INSTANCE.logout();
        Intent reLoginIntent = new Intent("com.valtarix.moa.GLOBAL_BROADCAST_RELOGIN_ACTION");
        activity.sendBroadcast(reLoginIntent, "com.valtarix.moa.permission.GLOBAL_BROADCAST_PERMISSION");
    }
}
