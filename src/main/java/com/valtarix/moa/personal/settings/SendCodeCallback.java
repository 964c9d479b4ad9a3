/*
 * Handles the reply to the SMS code request that SendCodeClickListener sends for the account's
 * current number. It reaches UpdatePhoneNumActivity2 through that listener's activity field.
 * Success starts the resend countdown; failure only reports the error.
 */
package com.valtarix.moa.personal.settings;

import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.android.foundation.framework.OBToast;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.request.AccountRequestManager;

class SendCodeCallback implements AccountRequestManager.VerificationCodeCallback {
    final SendCodeClickListener sendCodeListener;

    SendCodeCallback (SendCodeClickListener sendCodeListener) {
        this.sendCodeListener = sendCodeListener;
    }

    @Override
    public void onSuccess() {
        sendCodeListener.activity.dismissProgressDialog();
        OBToast.showToast(sendCodeListener.activity.decorView, "短信已发出！");

        // With the count at 60 and the activity as delegate, each scheduler tick runs
        // taskNeedDeduce, so the button reads "60s", "59s" and so on until sending reopens. The
        // updateGetCodeButton call below locks the button at once, before the first tick.
        sendCodeListener.activity.countdownSeconds = 60;
        OBTaskScheduler.shared().addTask(UpdatePhoneNumActivity2.GetVerfyCodeTimerRefresh,
                                         sendCodeListener.activity,
                                         sendCodeListener.activity.timerInterval);
        sendCodeListener.activity.updateGetCodeButton();
    }

    @Override
    public void onFailed(int i, int i1, int i2, String s) {
        sendCodeListener.activity.dismissProgressDialog();

        sendCodeListener.activity.showRequestFail(i, i1, i2, s);
        QLog.dd("dev", "onGetPhoneVerifyCodeFailed");
    }
}
