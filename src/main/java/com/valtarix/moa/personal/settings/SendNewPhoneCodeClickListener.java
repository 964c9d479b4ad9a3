/*
 * Sends an SMS code request to the number typed on step 3, passing "7" as the type argument where
 * step 2 passes "6". The returned id is kept in the activity so it can be cancelled later.
 */
package com.valtarix.moa.personal.settings;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.personal.request.RequestManager;
import com.valtarix.moa.widget.CustomPromptDialog;

class SendNewPhoneCodeClickListener implements View.OnClickListener {
    final UpdatePhoneNumActivity3 activity;

    SendNewPhoneCodeClickListener (UpdatePhoneNumActivity3 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // An empty field stops here with a prompt dialog. No earlier request is cancelled and no
        // progress dialog is shown.
        if (TextUtils.isEmpty(activity.newPhoneInput.getText().toString())) {
            CustomPromptDialog.createDialog(activity).setContentText("新手机号不能为空")
                              .setPositiveButton("确定", null).show();
            return;
        }

        // Only one send-code id is tracked: an earlier one is cancelled and cleared before the new
        // call replaces it.
        if (activity.sendCodeRequestId != null) {
            RequestManager.getInstance().cancelRequest(activity.sendCodeRequestId);
            activity.sendCodeRequestId = null;
        }

        activity.showProgressDialog(0);

        activity.sendCodeRequestId = AccountRequestManager.getInstance().getVerificationCode(activity.newPhoneInput.getText().toString(), "7",
                                                                                             new SendNewPhoneCodeCallback(this));
    }
}
