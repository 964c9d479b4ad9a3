package com.valtarix.moa.personal.settings;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.valtarix.moa.R;

class PasswordVisibilityListener implements View.OnClickListener {

    final UpdateLoginPwd passwordPage;

    PasswordVisibilityListener(UpdateLoginPwd passwordPage) {
        this.passwordPage = passwordPage;
    }

    @Override
    public void onClick(View v) {
        // The flag flips even when newPwdInput is null, so the next tap with a field present works
        // from the flipped value.
        passwordPage.pwdVisible = !passwordPage.pwdVisible;
        if (passwordPage.newPwdInput != null) {
            // The selection is read before the transformation changes and restored afterwards,
            // keeping the cursor or highlighted range where the user left it.
            int startPos = passwordPage.newPwdInput.getSelectionStart();
            int endPos = passwordPage.newPwdInput.getSelectionEnd();
            if (passwordPage.pwdVisible) {
                passwordPage.showPwdIcon.setImageResource(R.drawable.password_shown_icon);
                passwordPage.newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                passwordPage.showPwdIcon.setImageResource(R.drawable.password_noshown_icon);
                passwordPage.newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            passwordPage.newPwdInput.setSelection(startPos, endPos);
        }
    }
}
