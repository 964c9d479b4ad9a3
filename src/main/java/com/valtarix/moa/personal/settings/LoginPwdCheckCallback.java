/*
 * Receives the outcome of the code check started by UpdatePhoneNumActivity2.verifyLoginPassword.
 * Both paths dismiss the progress dialog. Success opens UpdatePhoneNumActivity3, where the new
 * number is entered; failure shows the error through the activity.
 */
package com.valtarix.moa.personal.settings;

import android.content.Intent;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.personal.request.RequestManager;

class LoginPwdCheckCallback implements RequestManager.VerifyCodeCallback {
    final UpdatePhoneNumActivity2 activity;

    LoginPwdCheckCallback (UpdatePhoneNumActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.dismissProgressDialog();

        Intent intent = new Intent(activity, UpdatePhoneNumActivity3.class);
        activity.startActivity(intent);
    }

    @Override
    public void onFailed(int i, int i1, int i2, String s) {
        activity.dismissProgressDialog();

        activity.showRequestFail(i, i1, i2, s);
        QLog.dd("dev", "onUpdateLoginPwdFailed");
    }
}
