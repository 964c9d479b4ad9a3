/*
 * Watches the new phone number field of UpdatePhoneNumActivity3. After every edit it has the
 * activity refresh the get-code button and then the next button.
 */
package com.valtarix.moa.personal.settings;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The typed new number decides the send-code button and, with the code, the next button.
 */
class NewPhoneWatcher implements TextWatcher {
    final UpdatePhoneNumActivity3 owner;

    NewPhoneWatcher(UpdatePhoneNumActivity3 owner) {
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
        // The number affects both buttons, so both are refreshed on every edit.
        owner.updateGetCodeButton();
        owner.updateNextButtonState();
    }
}
