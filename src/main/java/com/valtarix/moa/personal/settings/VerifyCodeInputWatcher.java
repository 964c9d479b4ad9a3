/*
 * Watches the code field of UpdatePhoneNumActivity3 and asks the activity to refresh the next
 * button after every edit. NewPhoneWatcher does the same for the number field, so an edit to
 * either field re-evaluates the button.
 */
package com.valtarix.moa.personal.settings;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables next once both the code and the new number hold text.
 */
class VerifyCodeInputWatcher implements TextWatcher {
    final UpdatePhoneNumActivity3 owner;

    VerifyCodeInputWatcher(UpdatePhoneNumActivity3 owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.updateNextButtonState();
    }
}
