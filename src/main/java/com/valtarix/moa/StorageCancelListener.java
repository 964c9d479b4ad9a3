package com.valtarix.moa;

import android.widget.Toast;

import com.valtarix.moa.widget.CustomPromptDialog;

/**
 * "Cancel" of the storage permission prompt: the dialog dismisses itself and a toast says what is
 * missing.
 */
class StorageCancelListener implements CustomPromptDialog.ButtonCallback {
    final MainActivity activity;

    StorageCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        Toast.makeText(activity, activity.getString(R.string.writeread_storage_error_message), Toast.LENGTH_SHORT).show();
    }
}
