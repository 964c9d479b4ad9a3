/*
 * Click handler for the choice dialog's cancel button, which dismisses the dialog without
 * reporting any selection.
 */
package com.valtarix.moa.widget;

import android.view.View;

class ChoiceCancelListener implements View.OnClickListener {
    final ChoiceDialog owner;

    ChoiceCancelListener(ChoiceDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}
