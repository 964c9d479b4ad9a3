/*
 * Asks for an SMS verification code for the registration fragment's phone, showing progress and
 * cancelling any request still pending under loginTaskId so only the newest one reports to
 * RegisterSendCodeCallback.
 */
package com.valtarix.moa.account;

import android.view.View;

import com.valtarix.moa.account.request.AccountRequestManager;

class RegisterSendCodeClickListener implements View.OnClickListener {
    final UserRegisterFragment fragment;

    RegisterSendCodeClickListener(UserRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showProgress(0);
        if (fragment.loginTaskId != null) {
            AccountRequestManager.getInstance().cancel(
                    fragment.loginTaskId);
            fragment.loginTaskId = null;
        }
        // The reset-password flow passes "3" here instead of "1".
        fragment.loginTaskId = AccountRequestManager.getInstance()
                .getVerificationCode(fragment.phone,
                        "1",
                        new RegisterSendCodeCallback(this));
    }
}
