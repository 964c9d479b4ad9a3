/*
 * Requests a verification code for the fragment's current phone when the get-code button is
 * tapped, and hands the answer to GetCodeCallback.
 */
package com.valtarix.moa.account;

import android.view.View;

import com.valtarix.moa.account.request.AccountRequestManager;

class GetCodeClickListener implements View.OnClickListener {

    final UserPhoneLoginFragment fragment;

    GetCodeClickListener(UserPhoneLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showProgress(0);
        // Cancels any earlier code request still held, so loginTaskId names only the newest
        // request, which onDestroyView cancels.
        if (fragment.loginTaskId != null) {
            AccountRequestManager.getInstance().cancel(fragment.loginTaskId);
            fragment.loginTaskId = null;
        }
        fragment.loginTaskId = AccountRequestManager.getInstance().getVerificationCode(
                fragment.phone, "2", new GetCodeCallback(this));
    }
}
