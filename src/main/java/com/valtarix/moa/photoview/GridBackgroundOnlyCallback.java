/*
 * Sets a loaded bitmap as the background of the grid cell still tagged with its url, without
 * notifying the adapter.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 图片加载完成后设置对应视图的背景
 */
class GridBackgroundOnlyCallback implements AlbumBitmapCacheHelper.LoadCallback {
    final PictureSelectorActivity.PicSelectorHelper owner;

    GridBackgroundOnlyCallback(PictureSelectorActivity.PicSelectorHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url, Object... param) {
        if (bitmap != null) {//不刷新
            BitmapDrawable drawable = new BitmapDrawable(owner.activity.getResources(), bitmap);
            // The tag lookup returns null for cells that were recycled or scrolled away, and those
            // are skipped.
            View view = owner.activity.gridView.findViewWithTag(url);
            if (view != null) {
                view.setBackgroundDrawable(drawable);
            }
        }
    }
}
