/*
 * Handles the reply to a reset-password verification-code request. Success dismisses progress,
 * shows a toast on the activity's decor view and starts the 60-tick resend countdown; failure
 * dismisses progress and shows the error through the fragment.
 */
package com.valtarix.moa.account;

import android.view.ViewGroup;

import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.android.foundation.framework.OBToast;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.request.AccountRequestManager;

class ResetPwdSendCodeCallback implements AccountRequestManager.VerificationCodeCallback {
    final ResetPwdSendCodeClickListener clickListener;

    ResetPwdSendCodeCallback(ResetPwdSendCodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess() {
        clickListener.fragment.dismissProgress();
        OBToast.showToast((ViewGroup) clickListener.fragment.getActivity().getWindow().getDecorView(), "短信已发出！");
        clickListener.fragment.countdown = 60;
        // Registers the fragment as delegate with period timerStep; its taskNeedDeduce lowers
        // countdown, and its onDestroyView removes the task by this same id.
        OBTaskScheduler.shared().addTask("account_checkphone_timer_refresh", clickListener.fragment, clickListener.fragment.timerStep);
        clickListener.fragment.updateSendCodeButton();
    }

    @Override
    public void onFailed(int type, int subtype, int errorCode, String errorMsg) {
        clickListener.fragment.dismissProgress();
        clickListener.fragment.showRequestFail2(type, subtype, errorCode, errorMsg);
        QLog.dd("asmith", "onGetPhoneVerificationCodeFailed");
    }
}
