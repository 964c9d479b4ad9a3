/*
 * Runs AccountInfoManager's delayed kick checks on the main looper. Codes 1 and 2 take the same
 * path: while the manager still reports a login, a getFriendInfo request for the user's own id is
 * sent with a listener that reports the outcome. Otherwise the manager logs out and the relogin
 * screen opens.
 */
package com.valtarix.moa.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.MOAReloginActivity;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.im.group.GroupRequestManager;

class AccountMessageHandler extends Handler {
    final AccountInfoManager accountManager;

    AccountMessageHandler(AccountInfoManager manager, Looper looper) {
        super(looper);
        this.accountManager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Code 1 is MESSAGE_KICK_BY_RONG and code 2 is MESSAGE_KICK_BY_SERVER.
            case 1:
                if (this.accountManager.isLogin()) {
                    GroupRequestManager.getInstance().getFriendInfo(this.accountManager.mUserInfo.mUserId, false, new RongLoginStateListener(this));
                    return;
                }
                QLog.d("tester", "Kick Login by rong check logout state! (!isLogin");
                AccountInfoManager.INSTANCE.logout();
                Intent intent = new Intent(AppConfig.appContext, MOAReloginActivity.class);
                // NEW_TASK is needed because the activity is started from the application context,
                // not from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppConfig.appContext.startActivity(intent);
                return;
            case 2:
                if (this.accountManager.isLogin()) {
                    GroupRequestManager.getInstance().getFriendInfo(this.accountManager.mUserInfo.mUserId, false, new ServerLoginStateListener(this));
                    return;
                }
                QLog.d("tester", "Kick Login by server check logout state! (!isLogin");
                AccountInfoManager.INSTANCE.logout();
                Intent intent1 = new Intent(AppConfig.appContext, MOAReloginActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppConfig.appContext.startActivity(intent1);
            // Case 2 falls through to this empty default, and unknown codes are ignored.
            default:
        }
    }
}
