/*
 * Handles the answer to a verification-code request started by GetCodeClickListener. It acts on
 * the phone-login fragment it reaches through that listener: success starts the resend countdown,
 * and failure reports the error.
 */
package com.valtarix.moa.account;

import android.view.ViewGroup;

import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.android.foundation.framework.OBToast;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.request.AccountRequestManager;

class GetCodeCallback implements AccountRequestManager.VerificationCodeCallback {

    final GetCodeClickListener listener;

    GetCodeCallback(GetCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        listener.fragment.dismissProgress();
        OBToast.showToast((ViewGroup) listener.fragment.getActivity().getWindow().getDecorView(),
                "短信已发出！");
        // countdown must be set before the task is scheduled and the button refreshed, so the
        // button at once shows "60s" and is disabled instead of showing the send label.
        listener.fragment.countdown = 60;
        // The fragment is the timer delegate, so each tick calls its taskNeedDeduce, which lowers
        // countdown by one and removes this same task name when it reaches zero.
        OBTaskScheduler.shared().addTask(
                "account_checkphone_timer_refresh",
                listener.fragment,
                listener.fragment.refreshInterval);
        listener.fragment.refreshGetCodeButton();
    }

    @Override
    public void onFailed(int requestId, int errorCode, int http_status, String error) {
        listener.fragment.dismissProgress();
        listener.fragment.showRequestFail2(requestId, errorCode, http_status,error);
        QLog.dd("morgan", "onGetPhoneVerificationCodeFailed");
    }

}
