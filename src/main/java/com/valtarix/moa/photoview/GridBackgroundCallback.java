/*
 * Sets a loaded bitmap as the background of the grid cell that is still tagged with the bitmap's
 * url, then notifies the adapter.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 图片加载完成后设置对应视图的背景
 */
class GridBackgroundCallback implements AlbumBitmapCacheHelper.LoadCallback {

    final PictureSelectorActivity.PicGridAdapter adapter;

    GridBackgroundCallback(PictureSelectorActivity.PicGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url, Object... param) {
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(adapter.activity.getResources(), bitmap);
            // Cells are found by their url tag, so a cell reused for another picture since the
            // request gives null and the bitmap is dropped.
            View view = adapter.activity.gridView.findViewWithTag(url);
            if (view != null) {
                view.setBackgroundDrawable(drawable);
                // The adapter is notified only when a cell was actually updated.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
