/*
 * Handles a long press on a pager image by finding a local file for it and offering a cancellable
 * bottom sheet with send-to-other, collect and save entries, numbered 0, 1 and 2. For http(s) URIs
 * the file comes from the ImageLoader disk cache, and for other URIs from the URI's path. The
 * file, which may be null, goes with this listener to ImageOptionsListener, which handles the
 * chosen entry.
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

class ImageLongClickListener implements View.OnLongClickListener {

    final PicturePagerActivity.PagerAdapter adapter;
    final PicturePagerActivity.ImageItem item;

    ImageLongClickListener(PicturePagerActivity.PagerAdapter adapter, PicturePagerActivity.ImageItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        Uri uri = item.getUri();
        File loadFile = null;
        if (uri != null) {
            // The "http" prefix test already matches "https"; a scheme-less URI is not handled by
            // this branch.
            if (uri.getScheme().startsWith("http") || uri.getScheme().startsWith("https")) {
                loadFile = ImageLoader.getInstance().getDiskCache().get(uri.toString());
            } else {
                loadFile = new File(uri.getPath());
            }
        }

        final File finalLoadFile = loadFile;
        List<BottomSheetDialog.SheetItem> items = new ArrayList<>();
        items.add(new BottomSheetDialog.SheetItem(AppConfig.appContext.getString(R.string
                .rc_dialog_item_message_sendtoother), 0));
        items.add(new BottomSheetDialog.SheetItem(AppConfig.appContext.getString(R.string
                .rc_dialog_item_message_collect), 1));
        items.add(new BottomSheetDialog.SheetItem(AppConfig.appContext.getString(R.string
                .rc_dialog_item_message_save), 2));

        // The dialog is tied to the adapter's activity rather than the application context.
        BottomSheetDialog imageDialog = new BottomSheetDialog(adapter.activity);
        imageDialog.setCancelable(true).setCanceledOnTouchOutside(true);
        imageDialog.addItems(items, new ImageOptionsListener(this, finalLoadFile));
        imageDialog.show();

        // Returning false leaves the long press unconsumed, so the view's own handling of the
        // gesture can still run.
        return false;
    }

}
