/*
 * Opens the registration screen from the password-login screen by passing "UserRegisterFragment",
 * null and false to goToStep2.
 */
package com.valtarix.moa.account;

import android.view.View;

class ToRegisterClickListener implements View.OnClickListener {

    final UserPwdLoginFragment fragment;

    ToRegisterClickListener(UserPwdLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.goToStep2("UserRegisterFragment", null, false);
    }

}
