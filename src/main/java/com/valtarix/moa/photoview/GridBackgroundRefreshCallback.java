/*
 * Sets a loaded bitmap as the background of the grid cell still tagged with its url, then notifies
 * the adapter so the grid rebinds.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 图片加载完成后设置对应视图的背景
 */
class GridBackgroundRefreshCallback implements AlbumBitmapCacheHelper.LoadCallback{
    final PictureSelectorActivity.PicGridAdapter adapter;

    GridBackgroundRefreshCallback(PictureSelectorActivity.PicGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url, Object... param) {
        if (bitmap != null) {//刷新
            BitmapDrawable drawable = new BitmapDrawable(adapter.activity.getResources(), bitmap);
            // A null result means no visible cell carries this url any more, so nothing is set and
            // nothing is refreshed.
            View view = adapter.activity.gridView.findViewWithTag(url);
            if (view != null) {
                view.setBackgroundDrawable(drawable);
                // Refresh runs only after a successful background change.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
