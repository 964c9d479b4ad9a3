package com.valtarix.moa.personal.settings;

import android.content.Intent;

import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.widget.CustomPromptDialog;

/**
 * Confirm button of the logout prompt.
 */
class LogoutDialogListener implements CustomPromptDialog.ButtonCallback {

    final SettingAccountActivity activity;

    LogoutDialogListener(SettingAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        // The local logout comes first, then the re-login broadcast. Only receivers holding the
        // permission get it.
        AccountInfoManager.INSTANCE.logout();
        Intent reLoginIntent = new Intent("com.valtarix.moa.GLOBAL_BROADCAST_RELOGIN_ACTION");
        activity.sendBroadcast(reLoginIntent, "com.valtarix.moa.permission.GLOBAL_BROADCAST_PERMISSION");
    }
}
