/*
 * Handles the reply to a reset-password request: a returned account passing isValidLogin goes to
 * bindRongIM2 with progress left up; otherwise progress is dismissed and a failure prompt or the
 * request error is shown.
 */
package com.valtarix.moa.account;

import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.widget.CustomPromptDialog;

class ResetPwdSubmitCallback implements AccountRequestManager.ResetPasswordCallback {
    final ResetPwdSubmitClickListener clickListener;

    ResetPwdSubmitCallback(ResetPwdSubmitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(AccountData data) {
        if (null != data && data.isValidLogin()) {
            clickListener.fragment.bindRongIM2(data);
            return;
        }

        // Reached when the request succeeded but data is null or not a valid login.
        clickListener.fragment.dismissProgress();
        CustomPromptDialog.createDialog(clickListener.fragment.getActivity()).setContentText("登录失败,请重新登录").setPositiveButton("确定", null).show();
    }

    @Override
    public void onFailed(int type, int subtype, int errorCode, String errorMsg) {
        clickListener.fragment.dismissProgress();
        clickListener.fragment.showRequestFail2(type, subtype, errorCode, errorMsg);
    }
}
