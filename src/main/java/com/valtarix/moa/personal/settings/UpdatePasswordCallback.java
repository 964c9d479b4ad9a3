package com.valtarix.moa.personal.settings;

import android.content.Intent;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.account.request.AccountRequestManager;

class UpdatePasswordCallback implements AccountRequestManager.UpdateLoginPwdCallback {

    final UpdateLoginPwd passwordPage;

    UpdatePasswordCallback(UpdateLoginPwd passwordPage) {
        this.passwordPage = passwordPage;
    }

    @Override
    public void onSuccess(AccountData accountData) {
        // The session is stored first, so the account already holds the new session when the
        // success screen opens.
        AccountInfoManager.INSTANCE.updateUserSession(accountData.session);
        passwordPage.dismissProgressDialog();
        Intent intent = new Intent(passwordPage, UpdateLoginPwdSuccess.class);
        passwordPage.startActivity(intent);
    }

    @Override
    public void onFailed(int exceptionType, int httpErrorCode, int localErrorCode, String aobError) {
        passwordPage.dismissProgressDialog();
        passwordPage.showRequestFail(exceptionType, httpErrorCode, localErrorCode, aobError);
        QLog.dd("dana", "onUpdateLoginPwdFailed");
    }
}
