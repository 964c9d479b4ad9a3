/*
 * Click handler bound to one SheetItem: it reports that item's textColor field to the item
 * callback, then dismisses the owner's dialog.
 */
package com.valtarix.moa.widget;

import android.view.View;

class BottomSheetItemClickListener implements View.OnClickListener {
    final BottomSheetDialog owner;
    final BottomSheetDialog.ItemClickListener callback;
    final BottomSheetDialog.SheetItem entry;

    BottomSheetItemClickListener(BottomSheetDialog dialog, BottomSheetDialog.ItemClickListener listener, BottomSheetDialog.SheetItem sheetItem) {
        owner = dialog;
        callback = listener;
        entry = sheetItem;
    }

    @Override
    public void onClick(View v) {
        // The callback is called without a null check, so a non-null listener must be passed in.
        callback.onItemClick(entry.textColor);
        owner.dialog.dismiss();
    }
}
