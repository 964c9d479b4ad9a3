/*
 * Checks the phone and verification code when the login button is tapped, then starts a code login
 * whose result goes to PhoneLoginCallback.
 */
package com.valtarix.moa.account;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.widget.CustomPromptDialog;

class SubmitClickListener implements View.OnClickListener {

    final UserPhoneLoginFragment fragment;

    SubmitClickListener(UserPhoneLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The isEmpty checks short-circuit before charAt(0). A phone starting with '2' and an
        // empty code both get the phone-format dialog, and the length is not checked here.
        if (TextUtils.isEmpty(fragment.phone)
                || TextUtils.isEmpty(fragment.verifyCode)
                || (fragment.phone.charAt(0) != '1')) {
            // 手机号非法
            CustomPromptDialog.createDialog(fragment.getActivity())
                    .setContentText("手机号码格式不正确")
                    .setPositiveButton("确定", null)
                    .show();
        } else {
            fragment.showProgress(0);
            // Uses submitTaskId rather than loginTaskId, so a login submit never cancels a pending
            // code request; only an earlier submit is cancelled.
            if (fragment.submitTaskId != null) {
                AccountRequestManager.getInstance().cancel(fragment.submitTaskId);
                fragment.submitTaskId = null;
            }

            AccountData data = new AccountData();
            data.phone = fragment.phone;
            data.verifycode = fragment.verifyCode;
            fragment.submitTaskId = AccountRequestManager.getInstance()
                    .loginUser(data, 2, new PhoneLoginCallback(this));
        }
    }

}
