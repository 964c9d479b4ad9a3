/*
 * Handles the reply to the change-login-phone request started by
 * UpdatePhoneNumActivity3.submitNewPhone. On success it stores the new number in
 * AccountInfoManager and opens UpdatePhoneNumActivity4. On failure it passes the error codes to
 * the activity's failure display.
 */
package com.valtarix.moa.personal.settings;

import android.content.Intent;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.account.request.AccountRequestManager;

class ChangePhoneCallback implements AccountRequestManager.ChangeLoginPhoneCallback {
    final UpdatePhoneNumActivity3 activity;

    ChangePhoneCallback (UpdatePhoneNumActivity3 activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(AccountData accountData) {
        activity.dismissProgressDialog();

        // The number is read from the input field when this callback runs, not when the request
        // was sent. "new_phone" is the extra key that UpdatePhoneNumActivity4 reads to show it.
        Intent intent = new Intent(activity, UpdatePhoneNumActivity4.class);
        intent.putExtra("new_phone", activity.newPhoneInput.getText().toString());
        AccountInfoManager.INSTANCE.updateUserPhone(activity.newPhoneInput.getText().toString());
        activity.startActivity(intent);
    }

    @Override
    public void onFailed(int i, int i1, int i2, String s) {
        activity.dismissProgressDialog();

        activity.showRequestFail(i, i1, i2, s);
        QLog.dd("dev", "onPChangeLonginPhoneFailed");
    }
}
