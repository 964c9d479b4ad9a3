/*
 * Switches from password login to the verification-code login screen by passing
 * "UserPhoneLoginFragment", null and false to goToStep2.
 */
package com.valtarix.moa.account;

import android.view.View;

class ToPhoneLoginClickListener implements View.OnClickListener {

    final UserPwdLoginFragment fragment;

    ToPhoneLoginClickListener(UserPwdLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.goToStep2("UserPhoneLoginFragment", null, false);
    }

}
