/*
 * Validates the registration form on click and submits it. Checks run in order, phone and code,
 * then empty password, then password length, and the first failure shows a prompt dialog and
 * stops; when all pass it cancels any pending submit, builds an AccountData from phone, password
 * and code, and stores the new registUser task id on the fragment.
 */
package com.valtarix.moa.account;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.widget.CustomPromptDialog;

class RegisterSubmitClickListener implements View.OnClickListener {
    final UserRegisterFragment fragment;

    RegisterSubmitClickListener(UserRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Only non-empty and a leading '1' are required here, so "1" passes and "2123" fails; an
        // empty verification code gets the same phone prompt.
        if (TextUtils.isEmpty(fragment.phone)
                || TextUtils.isEmpty(fragment.verifyCode)
                || fragment.phone.charAt(0) != '1') {
            CustomPromptDialog.createDialog(fragment.getActivity())
                    .setContentText("手机号码格式不正确")
                    .setPositiveButton("确定", null).show();
            return;
        }
        if (fragment.password1Input == null
                || TextUtils.isEmpty(fragment.password1Input.getText())) {
            CustomPromptDialog.createDialog(fragment.getActivity())
                    .setContentText("密码不能为空")
                    .setPositiveButton("确定", null).show();
            return;
        }
        // Counts chars: a 5-character password is rejected, a 6-character one is accepted.
        if (fragment.password1Input.getText().toString().length() < 6) {
            CustomPromptDialog.createDialog(fragment.getActivity())
                    .setContentText("密码长度不足6位")
                    .setPositiveButton("确定", null).show();
            return;
        }

        fragment.showProgress(0);
        if (null != fragment.submitTaskId) {
            AccountRequestManager.getInstance().cancel(fragment.submitTaskId);
            fragment.submitTaskId = null;
        }
        AccountData data = new AccountData();
        data.phone = fragment.phone;
        data.pwd = fragment.password1Input.getText().toString();
        data.verifycode = fragment.verifyCode;
        fragment.submitTaskId = AccountRequestManager.getInstance().registUser(data,
                new RegisterSubmitCallback(this));
    }
}
