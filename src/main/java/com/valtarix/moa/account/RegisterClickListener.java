/*
 * Opens the registration screen from the code-login screen by passing "UserRegisterFragment", null
 * and false to goToStep2.
 */
package com.valtarix.moa.account;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {

    final UserPhoneLoginFragment fragment;

    RegisterClickListener(UserPhoneLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.goToStep2("UserRegisterFragment", null, false);
    }

}
