/*
 * Checks the password form when submit is tapped and, if the check passes, starts a password login
 * whose result goes to PwdLoginCallback.
 */
package com.valtarix.moa.account;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.widget.CustomPromptDialog;

class PwdSubmitClickListener implements View.OnClickListener {

    final UserPwdLoginFragment fragment;

    PwdSubmitClickListener(UserPwdLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // charAt(0) is reached only after both isEmpty checks fail, so it never runs on an empty
        // phone. An empty password also gets the phone-format dialog, and only the leading '1' is
        // checked here, not the length.
        if (TextUtils.isEmpty(fragment.phone)
                || TextUtils.isEmpty(fragment.password)
                || (fragment.phone.charAt(0) != '1')) {
            CustomPromptDialog.createDialog(fragment.getActivity())
                    .setContentText("手机号码格式不正确")
                    .setPositiveButton("确定", null)
                    .show();
        } else {
            fragment.showProgress(0);
            // Cancels an older login still held, so loginTaskId names only the latest request,
            // which onDestroyView cancels.
            if (fragment.loginTaskId != null) {
                AccountRequestManager.getInstance().cancel(fragment.loginTaskId);
                fragment.loginTaskId = null;
            }
            AccountData data = new AccountData();
            data.phone = fragment.phone;
            data.pwd = fragment.password;
            fragment.loginTaskId = AccountRequestManager.getInstance()
                    .loginUser(data, 1, new PwdLoginCallback(this));
        }
    }

}
