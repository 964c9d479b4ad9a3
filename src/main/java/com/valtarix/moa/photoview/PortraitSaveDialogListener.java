/*
 * Callback for the portrait bottom sheet: position 0 calls the activity's saveImage, and any other
 * position does nothing.
 */
package com.valtarix.moa.photoview;

import com.valtarix.moa.widget.BottomSheetDialog;

class PortraitSaveDialogListener implements BottomSheetDialog.ItemClickListener {
    final PortraitLongClickListener owner;

    PortraitSaveDialogListener(PortraitLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0:
                this.owner.activity.saveImage();
            default:
                break;
        }
    }
}
