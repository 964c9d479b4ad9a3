/*
 * Ends the session once the phone has been changed: it logs the account out, then broadcasts the
 * relogin action.
 */
package com.valtarix.moa.personal.settings;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.account.AccountInfoManager;

class LogoutClickListener implements View.OnClickListener {
    final UpdatePhoneNumActivity4 activity;
    LogoutClickListener (UpdatePhoneNumActivity4 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AccountInfoManager.INSTANCE.logout();
        Intent intent = new Intent("com.valtarix.moa.GLOBAL_BROADCAST_RELOGIN_ACTION");
        // Because a receiver permission is given, only receivers holding that permission get this
        // relogin broadcast.
        activity.sendBroadcast(intent, "com.valtarix.moa.permission.GLOBAL_BROADCAST_PERMISSION");
    }
}
