/*
 * Switches the registration password field between masked and plain text on each click, flipping
 * the fragment's passwordVisible flag and setting the toggle button's icon to match.
 */
package com.valtarix.moa.account;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.valtarix.moa.R;

class RegisterPasswordToggleListener implements View.OnClickListener {
    final UserRegisterFragment fragment;

    RegisterPasswordToggleListener(UserRegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.passwordVisible = !fragment.passwordVisible;
        if (fragment.password1Input != null) {
            // The selection is saved and restored around the change because setting a
            // transformation method resets the text and would move the cursor.
            int start = fragment.password1Input.getSelectionStart();
            int end = fragment.password1Input.getSelectionEnd();
            if (fragment.passwordVisible) {
                fragment.showHideButton.setImageResource(R.drawable.password_shown_icon);
                // HideReturnsTransformationMethod shows the typed characters, hiding only carriage
                // returns.
                fragment.password1Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                fragment.showHideButton.setImageResource(R.drawable.password_noshown_icon);
                fragment.password1Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            fragment.password1Input.setSelection(start, end);
        }
    }
}
