/*
 * Watches the password-login root view's layout and, after a large change of its bottom edge,
 * moves the cursor to the end of whichever input had focus.
 */
package com.valtarix.moa.account;

import android.view.View;

class PwdLayoutListener implements View.OnLayoutChangeListener {

    final UserPwdLoginFragment fragment;

    PwdLayoutListener(UserPwdLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only bottom shifts above 200 pixels count: a change from 1800 to 1000 gives 800 and
        // triggers, while 1800 to 1750 gives 50 and is ignored.
        if (Math.abs(bottom - oldBottom) > 200) {
            int id = -1;
            if (fragment.phoneInput.hasFocus()) {
                id = 0;
            } else if (fragment.passwordInput.hasFocus()) {
                id = 1;
            }
            // Focus is captured at layout time: 0 is the phone, 1 is the password, and -1 matches
            // neither branch, so the posted task does nothing.
            final int focused = id;
            fragment.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (focused == 0 && fragment.phoneInput != null) {
                        fragment.phoneInput.setSelection(fragment.phoneInput.getText().length());
                    } else if (focused == 1 && fragment.passwordInput != null) {
                        fragment.passwordInput.setSelection(fragment.passwordInput.getText().length());
                    }
                }
            }, 50);
        }
    }

}
