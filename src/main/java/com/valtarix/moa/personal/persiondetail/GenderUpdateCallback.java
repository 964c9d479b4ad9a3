/*
 * Receives the outcome of ChooseGenderActivity's save request. On success, it copies the screen's
 * gender into AccountInfoManager before setting RESULT_OK, so the caller can read the new value in
 * onActivityResult. On failure, it hides the progress dialog and reports the error, leaving the
 * screen open for another try.
 */
package com.valtarix.moa.personal.persiondetail;

import android.app.Activity;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.widget.CustomPromptDialog;

class GenderUpdateCallback implements AccountRequestManager.CheckVerificationCallback{

    final ChooseGenderActivity activity;

    GenderUpdateCallback(ChooseGenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        activity.dismissProgressDialog();
        CustomPromptDialog dialog = CustomPromptDialog.createDialog(activity);
        dialog.setTitleText("性别修改成功！");
        AccountInfoManager.INSTANCE.updateUserGender(activity.gender);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onFailed(int code, int subCode, int version, String url) {
        activity.dismissProgressDialog();
        activity.showRequestFail(code, subCode, version, url);
        QLog.dd("morgan", "onUpdateLoginPwdFailed");
    }

}
