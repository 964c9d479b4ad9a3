/*
 * Hooks the verification code field of UpdatePhoneNumActivity2, so the activity re-evaluates its
 * next button after every edit. The two earlier callbacks are left empty.
 */
package com.valtarix.moa.personal.settings;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables next while the code field holds text.
 */
class CodeInputWatcher implements TextWatcher {
    final UpdatePhoneNumActivity2 owner;

    CodeInputWatcher(UpdatePhoneNumActivity2 owner) {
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
        // The enable rule lives in the activity; this watcher only triggers it.
        owner.updateNextButtonState();
    }
}
