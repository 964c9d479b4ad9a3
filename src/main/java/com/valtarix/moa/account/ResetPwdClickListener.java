/*
 * Opens the password reset screen from the password-login screen by passing
 * "UserResetPwdFragment", null and false to goToStep2.
 */
package com.valtarix.moa.account;

import android.view.View;

class ResetPwdClickListener implements View.OnClickListener {

    final UserPwdLoginFragment fragment;

    ResetPwdClickListener(UserPwdLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.goToStep2("UserResetPwdFragment", null, false);
    }

}
