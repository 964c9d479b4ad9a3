/*
 * Validates the change-password form before anything is sent. The old password must be non-empty,
 * and the new one must be non-empty and at least six characters long. Only when all three checks
 * pass are both texts handed to the page's submitUpdate.
 */
package com.valtarix.moa.personal.settings;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.widget.CustomPromptDialog;

class ChangePasswordSubmitListener implements View.OnClickListener {

    final UpdateLoginPwd passwordPage;

    ChangePasswordSubmitListener(UpdateLoginPwd passwordPage) {
        this.passwordPage = passwordPage;
    }

    @Override
    public void onClick(View v) {
        // The checks run in order and stop at the first failure, so one tap shows at most one
        // prompt; for example, a five-character new password reaches only the length check.
        if (TextUtils.isEmpty(passwordPage.oldPwdInput.getText().toString())) {
            CustomPromptDialog.createDialog(passwordPage).setContentText("原密码不能为空").setPositiveButton("确定", null).show();
        } else if (TextUtils.isEmpty(passwordPage.newPwdInput.getText().toString())) {
            CustomPromptDialog.createDialog(passwordPage).setContentText("新原密码不能为空").setPositiveButton("确定", null).show();
        } else if (passwordPage.newPwdInput.getText().toString().length()<6) {
            CustomPromptDialog.createDialog(passwordPage).setContentText("新密码不足6位").setPositiveButton("确定", null).show();
        } else {
            passwordPage.submitUpdate(passwordPage.oldPwdInput.getText().toString(), passwordPage.newPwdInput.getText().toString());
        }
    }
}
