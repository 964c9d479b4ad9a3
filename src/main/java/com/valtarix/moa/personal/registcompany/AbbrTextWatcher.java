/*
 * Makes the company registration form recheck its next button after every edit of the abbreviation
 * field. The rule itself stays in the fragment's updateNextButton.
 */
package com.valtarix.moa.personal.registcompany;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * An abbreviation may enable next for a long company name.
 */
class AbbrTextWatcher implements TextWatcher {
    final RegistCompanyMainFragment owner;

    AbbrTextWatcher(RegistCompanyMainFragment owner) {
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
        // Runs after every edit, deletions included, so the button follows the field's current
        // text.
        owner.updateNextButton();
    }
}
