package com.valtarix.moa.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Caches the code for the submit handler and refreshes the submit button.
 */
class ResetPwdCodeTextWatcher implements TextWatcher {
    final ResetPwdFragment fragment;

    ResetPwdCodeTextWatcher(ResetPwdFragment fragment) {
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
        fragment.verifyCode = fragment.codeInput.getText().toString();
        fragment.updateSubmitButton();
    }
}
