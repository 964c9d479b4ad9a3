/*
 * Click handler that only dismisses the owning BottomSheetDialog's inner dialog, running no
 * callback.
 */
package com.valtarix.moa.widget;

import android.view.View;

class BottomSheetCancelListener implements View.OnClickListener {
    final BottomSheetDialog owner;

    BottomSheetCancelListener(BottomSheetDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}
