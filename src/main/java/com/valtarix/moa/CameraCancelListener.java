/*
 * Shows a short toast with the camera error text when the prompt's cancel button is pressed. The
 * listener keeps the MainActivity passed to it, for the toast's context and for the string.
 */
package com.valtarix.moa;

import android.widget.Toast;

import com.valtarix.moa.widget.CustomPromptDialog;

/**
 * "Cancel" of the camera permission prompt: the dialog dismisses itself and a toast says what is
 * missing.
 */
class CameraCancelListener implements CustomPromptDialog.ButtonCallback {
    final MainActivity activity;

    CameraCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        Toast.makeText(activity, activity.getString(R.string.camera_error_message), Toast.LENGTH_SHORT).show();
    }
}
