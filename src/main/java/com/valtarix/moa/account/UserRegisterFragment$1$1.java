/*
 * Runnable that scrolls the registration form to its bottom, then focuses one of its three inputs,
 * chosen by passThroughValue.
 */
package com.valtarix.moa.account;

class UserRegisterFragment$1$1 implements Runnable {
    final RegisterLayoutListener listener;
    final int passThroughValue;

    UserRegisterFragment$1$1(RegisterLayoutListener listener, int passThroughValue) {
        this.listener = listener;
        this.passThroughValue = passThroughValue;
    }

    @Override
    public void run() {
        // 130 is View.FOCUS_DOWN. Value 0 focuses phone, 1 the code, 2 the first password field,
        // and any other value only scrolls.
        this.listener.fragment.rootView.fullScroll(130);
        switch (this.passThroughValue) {
            case 0:
                this.listener.fragment.phoneInput.requestFocus();
                return;
            case 1:
                this.listener.fragment.codeInput.requestFocus();
                return;
            case 2:
                this.listener.fragment.password1Input.requestFocus();
            default:
        }
    }
}
