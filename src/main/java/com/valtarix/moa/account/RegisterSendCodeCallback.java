/*
 * Handles the reply to a registration verification-code request. Success dismisses progress, shows
 * a toast on the activity's decor view, sets the fragment's countdown to 60, registers the
 * fragment as a timer task with OBTaskScheduler at refreshInterval and redraws the get-code
 * button; failure dismisses progress and shows the error through the activity.
 */
package com.valtarix.moa.account;

import android.view.ViewGroup;

import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.android.foundation.framework.OBToast;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.request.AccountRequestManager;

class RegisterSendCodeCallback
        implements AccountRequestManager.VerificationCodeCallback {
    final RegisterSendCodeClickListener clickListener;

    RegisterSendCodeCallback(RegisterSendCodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess() {
        clickListener.fragment.dismissProgress();
        // getActivity() is used unchecked, so the fragment must still be attached when the reply
        // arrives.
        ViewGroup anchorView = (ViewGroup) clickListener.fragment.getActivity().getWindow().getDecorView();
        OBToast.showToast(anchorView, "短信已发出！");
        clickListener.fragment.countdown = 60;
        // The reset-password screen adds and removes a task under this same id string.
        OBTaskScheduler.shared().addTask(
                "account_checkphone_timer_refresh",
                clickListener.fragment,
                clickListener.fragment.refreshInterval);
        clickListener.fragment.refreshGetCodeButton();
    }

    @Override
    public void onFailed(int errorCategory, int errorType, int errorCode,
                         String errorMessage) {
        clickListener.fragment.dismissProgress();
        clickListener.fragment.showRequestFail2(errorCategory, errorType, errorCode,
                errorMessage);
        QLog.dd("asmith", "onGetPhoneVerificationCodeFailed");
    }
}
