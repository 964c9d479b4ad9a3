/*
 * Sets a bitmap loaded by AlbumBitmapCacheHelper into the pager page's image view; a null result
 * is ignored, so the page keeps its current image. owner is only stored.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;

class ThumbnailLoadCallback implements AlbumBitmapCacheHelper.LoadCallback {
    final PicturePagerActivity.PagerAdapter owner;
    final PicturePagerActivity.PagerAdapter.PageHolder holder;

    ThumbnailLoadCallback(PicturePagerActivity.PagerAdapter owner, PicturePagerActivity.PagerAdapter.PageHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String path, Object... extras) {
        if (null != bitmap) {
            holder.imageView.setImageBitmap(bitmap);
        }
    }
}
