/*
 * Closes the account screen on a back click once no earlier step remains: the keyboard is hidden,
 * then the activity finishes 100 ms later through a Handler on the current thread.
 */
package com.valtarix.moa.account;

import android.os.Handler;
import android.view.View;

class AccountBackClickListener implements View.OnClickListener {
    final AccountMainActivity activity;

    AccountBackClickListener(AccountMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.goBackStackMain()) {
            activity.hideKeyboard();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, 100);
        }
    }
}
