/*
 * Positive-button handler for CustomPromptDialog: it runs the positive callback if one is set,
 * then dismisses the prompt.
 */
package com.valtarix.moa.widget;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final CustomPromptDialog owner;

    PositiveClickListener(CustomPromptDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        if (owner.positiveCallback != null) {
            owner.positiveCallback.onClick();
        }
        owner.dismiss();
    }
}
