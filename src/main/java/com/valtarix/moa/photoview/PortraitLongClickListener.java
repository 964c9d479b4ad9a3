/*
 * A long press on the portrait picture opens a cancelable bottom sheet with one save entry.
 * PortraitSaveDialogListener handles it and calls the activity's saveImage.
 */
package com.valtarix.moa.photoview;

import android.view.View;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.widget.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

class PortraitLongClickListener implements View.OnLongClickListener {
    final PortraitPictureActivity activity;

    PortraitLongClickListener(PortraitPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        List<BottomSheetDialog.SheetItem> items = new ArrayList<>();
        items.add(new BottomSheetDialog.SheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_save), 0));
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this.activity);
        bottomSheetDialog.setCancelable(true).setCanceledOnTouchOutside(true);
        bottomSheetDialog.addItems(items, new PortraitSaveDialogListener(this));
        bottomSheetDialog.show();
        // Returning false leaves the long press unconsumed for the framework.
        return false;
    }
}
