package com.valtarix.moa;

import android.view.View;

import com.valtarix.moa.widget.CustomPromptDialog;

/**
 * The retry button of the failed-init prompt: shows the loading view again and asks for the
 * remote-control data once more.
 */
class InitViewListener implements CustomPromptDialog.ButtonCallback {
    final MOAInitActivity activity;

    InitViewListener(MOAInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
        if (activity.initContainer != null) {
            activity.initContainer.setVisibility(View.VISIBLE);
        }
        activity.registerRemoteControlListener();
    }
}
