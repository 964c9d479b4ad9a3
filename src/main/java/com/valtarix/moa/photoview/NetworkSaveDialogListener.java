/*
 * Handles the sheet opened by a long press in the network preview: position 0 saves the
 * long-pressed page's url through the adapter, using that page's image view.
 */
package com.valtarix.moa.photoview;

import com.valtarix.moa.widget.BottomSheetDialog;

class NetworkSaveDialogListener implements BottomSheetDialog.ItemClickListener {
    final NetworkSaveLongClickListener parent;

    NetworkSaveDialogListener(NetworkSaveLongClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onItemClick(int position) {
        // Any position other than 0 does nothing.
        switch (position) {
            case 0:
                this.parent.adapter.saveImage(this.parent.url, this.parent.holder.imageView);
            default:
                break;
        }
    }
}
