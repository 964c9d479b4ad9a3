/*
 * Closes the owning dialog without calling its listener.
 */
package com.valtarix.moa.widget;

import android.view.View;

class MultiChoiceCancelListener implements View.OnClickListener {
    final MultiChoiceDialog owner;

    MultiChoiceCancelListener(MultiChoiceDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.dialog.dismiss();
    }
}
