/*
 * Handles the reply to a registration request: a returned account that passes isValidLogin goes to
 * bindRongIM2, otherwise a failure prompt is shown, and server errors are shown through
 * showRequestFail2.
 */
package com.valtarix.moa.account;

import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.widget.CustomPromptDialog;

class RegisterSubmitCallback
        implements AccountRequestManager.RegisterUserCallback {
    final RegisterSubmitClickListener clickListener;

    RegisterSubmitCallback(RegisterSubmitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(AccountData user) {
        if (null != user && user.isValidLogin()) {
            clickListener.fragment.bindRongIM2(user);
            // Returns without dismissing the progress dialog, which stays up on this path.
            return;
        }
        // Reached when the request succeeded but user is null or not a valid login.
        clickListener.fragment.dismissProgress();
        CustomPromptDialog.createDialog(clickListener.fragment.getActivity())
                .setContentText("注册失败,请重新注册")
                .setPositiveButton("确定", null).show();
    }

    @Override
    public void onFailed(int errorCategory, int errorType, int errorCode,
                         String errorMessage) {
        clickListener.fragment.dismissProgress();
        clickListener.fragment.showRequestFail2(errorCategory, errorType, errorCode,
                errorMessage);
    }
}
