/*
 * On each click flips the reset-password fragment's passwordVisible flag and shows passwordInput
 * either masked or as plain text, with the toggle icon switched to match.
 */
package com.valtarix.moa.account;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.valtarix.moa.R;

class ResetPwdPasswordToggleListener implements View.OnClickListener {
    final ResetPwdFragment fragment;

    ResetPwdPasswordToggleListener(ResetPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.passwordVisible = !fragment.passwordVisible;
        if (fragment.passwordInput != null) {
            // The selection is kept across the switch because changing the transformation method
            // resets the text and would move the cursor.
            int start = fragment.passwordInput.getSelectionStart();
            int end = fragment.passwordInput.getSelectionEnd();
            if (fragment.passwordVisible) {
                fragment.passwordToggle.setImageResource(R.drawable.password_shown_icon);
                // This method leaves the characters visible and only hides carriage returns.
                fragment.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                fragment.passwordToggle.setImageResource(R.drawable.password_noshown_icon);
                fragment.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            fragment.passwordInput.setSelection(start, end);
        }
    }
}
