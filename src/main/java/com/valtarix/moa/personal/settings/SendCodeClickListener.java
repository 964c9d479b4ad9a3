/*
 * Requests an SMS code for the account's current number on step 2, passing "6" as the type
 * argument. The returned id is stored in the activity so onDestroy or the next tap can cancel it.
 */
package com.valtarix.moa.personal.settings;

import android.view.View;

import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.personal.request.RequestManager;

class SendCodeClickListener implements View.OnClickListener {
    final UpdatePhoneNumActivity2 activity;

    SendCodeClickListener (UpdatePhoneNumActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any earlier request still tracked is cancelled and cleared first, so the activity holds
        // at most one send-code id.
        if (activity.sendCodeRequestId != null) {
            RequestManager.getInstance().cancelRequest(activity.sendCodeRequestId);
            activity.sendCodeRequestId = null;
        }

        activity.showProgressDialog(0);

        activity.sendCodeRequestId = AccountRequestManager.getInstance().getVerificationCode(activity.phoneNumber, "6",
                                                                                             new SendCodeCallback(this));
    }
}
