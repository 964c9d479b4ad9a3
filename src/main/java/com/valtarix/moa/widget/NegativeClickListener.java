/*
 * Negative-button handler for CustomPromptDialog: it runs the negative callback if one is set,
 * then dismisses the prompt.
 */
package com.valtarix.moa.widget;

import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final CustomPromptDialog owner;

    NegativeClickListener(CustomPromptDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        if (owner.negativeCallback != null) {
            owner.negativeCallback.onClick();
        }
        owner.dismiss();
    }
}
