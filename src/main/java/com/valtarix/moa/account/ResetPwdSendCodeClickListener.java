/*
 * Requests a verification code for the reset-password fragment's phoneNumber, showing progress and
 * cancelling any pending sendCodeRequestId first so only the newest request reports back.
 */
package com.valtarix.moa.account;

import android.view.View;

import com.valtarix.moa.account.request.AccountRequestManager;

class ResetPwdSendCodeClickListener implements View.OnClickListener {
    final ResetPwdFragment fragment;

    ResetPwdSendCodeClickListener(ResetPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showProgress(0);
        if (fragment.sendCodeRequestId != null) {
            AccountRequestManager.getInstance().cancel(fragment.sendCodeRequestId);
            fragment.sendCodeRequestId = null;
        }

        // The returned id is kept so onDestroyView or the next click can cancel it; registration
        // passes "1" where this passes "3".
        fragment.sendCodeRequestId = AccountRequestManager.getInstance()
                .getVerificationCode(fragment.phoneNumber, "3",
                        new ResetPwdSendCodeCallback(this));
    }
}
