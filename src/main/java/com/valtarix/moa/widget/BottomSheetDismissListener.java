/*
 * Click handler that dismisses the owning BottomSheetDialog's inner dialog and does nothing else.
 */
package com.valtarix.moa.widget;

import android.view.View;

class BottomSheetDismissListener implements View.OnClickListener {
    final BottomSheetDialog owner;

    BottomSheetDismissListener(BottomSheetDialog dialog) {
        owner = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}
