/*
 * After each edit of the company name field, asks the fragment to update first the abbreviation
 * marker and then the next button. The two earlier callbacks are left empty.
 */
package com.valtarix.moa.personal.registcompany;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A long company name shows the abbreviation marker and needs an abbreviation before next.
 */
class NameTextWatcher implements TextWatcher {
    final RegistCompanyMainFragment owner;

    NameTextWatcher(RegistCompanyMainFragment owner) {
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
        // Both decisions live in the fragment; this watcher only triggers them on every edit.
        owner.updateDotVisibility();
        owner.updateNextButton();
    }
}
