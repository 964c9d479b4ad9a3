/*
 * Receives the result of a verification-code login for the fragment behind SubmitClickListener. A
 * missing or invalid account gets a retry dialog, a valid one goes to the fragment's bindRongIM2
 * and is logged as a code login, and a request failure is shown through showRequestFail2.
 */
package com.valtarix.moa.account;

import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.diagnostics.StatisticsManager;
import com.valtarix.moa.widget.CustomPromptDialog;

class PhoneLoginCallback implements AccountRequestManager.LoginCallback {

    final SubmitClickListener listener;

    PhoneLoginCallback(SubmitClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(AccountData account) {
        // A success response alone is not enough: a null account, or one whose isValidLogin is
        // false, is handled like a failed login.
        if (account == null
                || !account.isValidLogin()) {
            listener.fragment.dismissProgress();
            CustomPromptDialog.createDialog(listener.fragment.getActivity())
                    .setContentText("登录失败,请重新登录")
                    .setPositiveButton("确定", null)
                    .show();
        } else {
            listener.fragment.bindRongIM2(account);
            StatisticsManager.getInstance().logEvent("code_login");
        }
    }

    @Override
    public void onFailed(int requestId, int errorCode, int status, String error) {
        listener.fragment.dismissProgress();
        listener.fragment.showRequestFail2(requestId, errorCode, status, error);
    }

}
