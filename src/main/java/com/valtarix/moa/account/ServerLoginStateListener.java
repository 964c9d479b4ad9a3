/*
 * Acts on the result of a server login-state check delivered through a FriendInfoCallback. Success
 * is only logged; an error with code -2 logs out through AccountInfoManager.INSTANCE and opens
 * MOAReloginActivity as a new task, and other errors are only logged.
 */
package com.valtarix.moa.account;

import android.content.Intent;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.MOAReloginActivity;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.im.group.GroupRequestManager;

class ServerLoginStateListener implements GroupRequestManager.FriendInfoCallback {
    final AccountMessageHandler manager;

    ServerLoginStateListener(AccountMessageHandler manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(MUserInfo friend, boolean isInBlackList, long groupId) {
        QLog.d("jdoe", "Kick Login by server check login state!");
    }

    @Override
    public void onError(int errorCategory, int errorType, int errorCode, String errorMessage) {
        QLog.d("jdoe", "Kick Login by server check logout state!");
        //login error, go relogin activity
        if (errorCode == -2) {

            AccountInfoManager.INSTANCE.logout();

            // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK since
            // there is no activity task to join.
            Intent intent = new Intent(AppConfig.appContext, MOAReloginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.appContext.startActivity(intent);
        }
    }
}
