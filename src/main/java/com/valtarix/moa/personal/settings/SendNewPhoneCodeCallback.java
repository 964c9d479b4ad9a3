/*
 * Handles the reply to the SMS code request for the new number on step 3, reaching
 * UpdatePhoneNumActivity3 through the listener. It mirrors SendCodeCallback but drives step 3's
 * own timer key, count and button.
 */
package com.valtarix.moa.personal.settings;

import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.android.foundation.framework.OBToast;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.request.AccountRequestManager;

class SendNewPhoneCodeCallback implements AccountRequestManager.VerificationCodeCallback {
    final SendNewPhoneCodeClickListener sendCodeListener;

    SendNewPhoneCodeCallback (SendNewPhoneCodeClickListener sendCodeListener) {
        this.sendCodeListener = sendCodeListener;
    }

    @Override
    public void onSuccess() {
        sendCodeListener.activity.dismissProgressDialog();
        OBToast.showToast(sendCodeListener.activity.decorView, "短信已发出！");

        // A count of 60 with the activity as delegate makes taskNeedDeduce tick it down under step
        // 3's GetVerfyCodeTimerRefresh key. The immediate button update shows "60s" and blocks
        // sending before the first tick.
        sendCodeListener.activity.countdownSeconds = 60;
        OBTaskScheduler.shared().addTask(UpdatePhoneNumActivity3.GetVerfyCodeTimerRefresh,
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
