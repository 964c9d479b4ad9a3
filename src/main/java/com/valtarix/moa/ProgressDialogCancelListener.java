package com.valtarix.moa;

import android.content.DialogInterface;

/**
 * Cancelling the shared progress dialog hands over to the screen (by default it closes).
 */
class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
    final BaseActivity activity;

    ProgressDialogCancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onProgressDialogCancel();
    }
}
