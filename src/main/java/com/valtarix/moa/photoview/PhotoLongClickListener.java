/*
 * A long press on a chat photo page finds the file behind the page's uri and opens a bottom sheet
 * with three entries, ids 0, 1 and 2, labelled by the rc_dialog_item_message_sendtoother, _collect
 * and _save strings. PhotoOptionListener handles the choice and receives the file, which stays
 * null when the item has no uri.
 */
package com.valtarix.moa.photoview;

import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.widget.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class PhotoLongClickListener implements View.OnLongClickListener {
    final PhotoFragment.PhotoPagerAdapter adapter;
    final PhotoFragment.PhotoItem item;

    PhotoLongClickListener(PhotoFragment.PhotoPagerAdapter adapter, PhotoFragment.PhotoItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        Uri uri = this.item.getUri();
        // Remains null when the item has no uri.
        File imageFile = null;
        if (uri != null) {
            // Remote images come from the image loader's disk cache, local ones straight from their path
            if (uri.getScheme().startsWith("http") || uri.getScheme().startsWith("https")) {
                imageFile = ImageLoader.getInstance().getDiskCache().get(uri.toString());
            } else {
                // Any non-http scheme is read as a path on the device via getPath().
                imageFile = new File(uri.getPath());
            }
        }
        List<BottomSheetDialog.SheetItem> items = new ArrayList<>();
        items.add(new BottomSheetDialog.SheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_sendtoother), 0));
        items.add(new BottomSheetDialog.SheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_collect), 1));
        items.add(new BottomSheetDialog.SheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_save), 2));
        // The sheet is attached to the activity hosting the fragment.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this.adapter.fragment.getActivity());
        bottomSheetDialog.setCancelable(true).setCanceledOnTouchOutside(true);
        bottomSheetDialog.addItems(items, new PhotoOptionListener(this, imageFile));
        bottomSheetDialog.show();
        // Returning false leaves the long press unconsumed for the framework.
        return false;
    }
}
