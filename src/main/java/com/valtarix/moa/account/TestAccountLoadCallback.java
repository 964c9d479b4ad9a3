/*
 * Receives the test account that UserPwdLoginFragment requests in test mode, fills the inputs with
 * it and saves it.
 */
package com.valtarix.moa.account;

import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.config.AppConfig;

class TestAccountLoadCallback implements AccountRequestManager.TestAccountCallback {

    final UserPwdLoginFragment fragment;

    TestAccountLoadCallback(UserPwdLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String userId) {
        fragment.dismissProgress();
        fragment.testAccount = userId;
        fragment.resetInputs();
        // Saving it under "testAccount" lets the next onCreateView read it from preferences and
        // skip the request.
        AppConfig.sharedPreferences.edit().putString("testAccount", userId).commit();
    }

    @Override
    public void onFailed(int requestId, int errorCode, int http_status, String error) {
        // 不显示错误信息
    }

}
