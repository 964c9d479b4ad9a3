/*
 * Runnable that, when run, closes the activity held by the given AccountBackClickListener through
 * OBActivityHelper.closeActivity.
 */
package com.valtarix.moa.account;

import com.valtarix.android.foundation.framework.OBActivityHelper;

class AccountMainActivity$1$1 implements Runnable {
    final AccountBackClickListener listener;

    AccountMainActivity$1$1(AccountBackClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        OBActivityHelper.closeActivity(this.listener.activity);
    }
}
