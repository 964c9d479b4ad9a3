/*
 * Keeps the focused reset-password field visible when the soft keyboard opens or closes. A layout
 * change that shifts the root view's bottom by over 200 pixels records which of phoneInput,
 * codeInput or passwordInput has focus; 50 ms later the fragment's handler scrolls rootView so
 * that field's top sits at the top and refocuses the field.
 */
package com.valtarix.moa.account;

import android.view.View;
import android.widget.EditText;

import com.valtarix.moa.R;

class ResetPwdLayoutListener implements View.OnLayoutChangeListener {
    final ResetPwdFragment fragment;

    ResetPwdLayoutListener(ResetPwdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A large height change means the soft keyboard was shown or hidden
        if (Math.abs(bottom - oldBottom) > 200) {
            // Doubles as an index into the fields and ids arrays, so their order must follow these
            // checks; for example a focused codeInput gives 1, the verification code box.
            final int fieldIndex;
            if (fragment.phoneInput.hasFocus()) {
                fieldIndex = 0;
            } else if (fragment.codeInput.hasFocus()) {
                fieldIndex = 1;
            } else if (fragment.passwordInput.hasFocus()) {
                fieldIndex = 2;
            } else {
                fieldIndex = -1;
            }
            fragment.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fieldIndex > -1) {
                        EditText[] fields = {
                                fragment.phoneInput,
                                fragment.codeInput,
                                fragment.passwordInput};
                        int[] ids = {R.id.et_phonenumber_inputbox,
                                R.id.et_vertifycode_inputbox,
                                R.id.et_password1_inputbox};
                        View anchorView = fragment.rootView.findViewById(ids[fieldIndex]);
                        fragment.rootView.scrollTo(0, anchorView.getTop());
                        EditText fieldView = fields[fieldIndex];
                        // Clearing first makes requestFocus act even on the field that still holds
                        // focus.
                        fieldView.clearFocus();
                        fieldView.requestFocus();
                    }
                }
            }, 50);
        }
    }
}
