/*
 * Shows a bitmap on a photo page once an asynchronous AlbumBitmapCacheHelper load finishes. The
 * holder passed to the constructor decides which page receives it.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;

class BitmapLoadedListener implements AlbumBitmapCacheHelper.LoadCallback {
    final PhotoFragment.PhotoPagerAdapter adapter;
    final PhotoFragment.PhotoPagerAdapter.PageViewHolder holder;

    BitmapLoadedListener(PhotoFragment.PhotoPagerAdapter photoPagerAdapter, PhotoFragment.PhotoPagerAdapter.PageViewHolder pageViewHolder) {
        this.adapter = photoPagerAdapter;
        this.holder = pageViewHolder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String filePath, Object... args) {
        // A null bitmap leaves the view as it was, so any image already shown stays.
        if (bitmap != null) {
            this.holder.imageView.setImageBitmap(bitmap);
        }
    }
}
