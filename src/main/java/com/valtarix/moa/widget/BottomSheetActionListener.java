/*
 * Click handler for a BottomSheetDialog action: it runs the optional cancel callback, then
 * dismisses the owner's inner dialog.
 */
package com.valtarix.moa.widget;

import android.view.View;

class BottomSheetActionListener implements View.OnClickListener {
    final BottomSheetDialog owner;
    final BottomSheetDialog.CancelListener callback;

    BottomSheetActionListener(BottomSheetDialog dialog, BottomSheetDialog.CancelListener listener) {
        owner = dialog;
        callback = listener;
    }

    @Override
    public void onClick(View v) {
        // A null callback is skipped, and the dialog closes either way.
        if (callback != null) {
            callback.onCancel();
        }
        owner.dialog.dismiss();
    }
}
