package com.valtarix.moa.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps phoneNumber in step with the phone field, so the send and submit buttons follow each edit.
 */
class ResetPwdPhoneTextWatcher implements TextWatcher {
    final ResetPwdFragment fragment;

    ResetPwdPhoneTextWatcher(ResetPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.phoneNumber = fragment.phoneInput.getText().toString();
        fragment.updateSendCodeButton();
        fragment.updateSubmitButton();
    }
}
