/*
 * Click handler bound to one ActionSheetItem: it passes that item's value to the item callback,
 * then dismisses the owning ActionSheetDialog's dialog.
 */
package com.valtarix.moa.widget;

import android.view.View;

class ItemSelectClickListener implements View.OnClickListener {
    final ActionSheetDialog owner;
    final ActionSheetDialog.OnItemClickListener callback;
    final ActionSheetDialog.ActionSheetItem entry;

    ItemSelectClickListener(ActionSheetDialog dialog, ActionSheetDialog.OnItemClickListener listener, ActionSheetDialog.ActionSheetItem sheetItem) {
        owner = dialog;
        callback = listener;
        entry = sheetItem;
    }

    @Override
    public void onClick(View v) {
        // The callback is used without a null check, so a non-null listener must be supplied.
        callback.onItemClick(entry.value);
        owner.dialog.dismiss();
    }
}
