/*
 * A long press on a network preview page opens a bottom sheet with a single save entry. The choice
 * goes to NetworkSaveDialogListener, which reads this listener's adapter, url and holder to save
 * that page's picture.
 */
package com.valtarix.moa.photoview;

import android.view.View;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.widget.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

class NetworkSaveLongClickListener implements View.OnLongClickListener {
    final NetworkPicturePreviewActivity.NetworkPagerAdapter adapter;
    final String url;
    final NetworkPicturePreviewActivity.NetworkPagerAdapter.NetworkPageViewHolder holder;

    NetworkSaveLongClickListener(NetworkPicturePreviewActivity.NetworkPagerAdapter adapter, String url, NetworkPicturePreviewActivity.NetworkPagerAdapter.NetworkPageViewHolder holder) {
        this.adapter = adapter;
        this.url = url;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        List<BottomSheetDialog.SheetItem> items = new ArrayList<>();
        // The only entry, so the dialog listener's save case (position 0) is the one a tap
        // reaches.
        items.add(new BottomSheetDialog.SheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_save), 0));
        // The sheet is built on the adapter's activity.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this.adapter.activity);
        bottomSheetDialog.setCancelable(true).setCanceledOnTouchOutside(true);
        bottomSheetDialog.addItems(items, new NetworkSaveDialogListener(this));
        bottomSheetDialog.show();
        // Returning false leaves the long press unconsumed for the framework.
        return false;
    }
}
