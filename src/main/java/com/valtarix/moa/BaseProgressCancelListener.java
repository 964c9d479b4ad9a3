/*
 * Passes a cancel of the progress dialog on to the activity's onProgressDialogCancel. The activity
 * is held from construction for the life of the listener.
 */
package com.valtarix.moa;

import android.content.DialogInterface;

/**
 * Cancelling the shared progress dialog hands over to the screen (by default it closes).
 */
class BaseProgressCancelListener implements DialogInterface.OnCancelListener {
    final BaseActivity activity;

    BaseProgressCancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.onProgressDialogCancel();
    }
}
