/*
 * Validates the reset-password form on click and submits it. The fragment's phoneNumber and
 * verifyCode, then an empty password, then a short password are checked in that order, each
 * failure showing a prompt and returning; once all pass, any pending submit is cancelled and
 * resetPassword is started with a new AccountData, its id kept in submitRequestId.
 */
package com.valtarix.moa.account;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.widget.CustomPromptDialog;

class ResetPwdSubmitClickListener implements View.OnClickListener {
    final ResetPwdFragment fragment;

    ResetPwdSubmitClickListener(ResetPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The phone needs only to be non-empty and begin with '1' here; a missing code shows the
        // same phone prompt.
        if (TextUtils.isEmpty(fragment.phoneNumber) || TextUtils.isEmpty(fragment.verifyCode)
                || fragment.phoneNumber.charAt(0) != '1') {
            CustomPromptDialog.createDialog(fragment.getActivity()).setContentText("手机号码格式不正确").setPositiveButton("确定", null).show();
            return;
        }

        if (fragment.passwordInput == null || TextUtils.isEmpty(fragment.passwordInput.getText())) {
            CustomPromptDialog.createDialog(fragment.getActivity()).setContentText("密码不能为空").setPositiveButton("确定", null).show();
            return;
        }

        // Five characters fail and six pass.
        if (fragment.passwordInput.getText().toString().length() < 6) {
            CustomPromptDialog.createDialog(fragment.getActivity()).setContentText("密码长度不足6位").setPositiveButton("确定", null).show();
            return;
        }

        fragment.showProgress(0);
        if (null != fragment.submitRequestId) {
            AccountRequestManager.getInstance().cancel(fragment.submitRequestId);
            fragment.submitRequestId = null;
        }

        AccountData data = new AccountData();
        data.phone = fragment.phoneNumber;
        data.pwd = fragment.passwordInput.getText().toString();
        data.verifycode = fragment.verifyCode;

        fragment.submitRequestId = AccountRequestManager.getInstance().resetPassword(data, new ResetPwdSubmitCallback(this));
    }
}
