/*
 * Click handler that dismisses the owning ActionSheetDialog's inner dialog without calling any
 * callback.
 */
package com.valtarix.moa.widget;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ActionSheetDialog owner;

    DismissClickListener(ActionSheetDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}
