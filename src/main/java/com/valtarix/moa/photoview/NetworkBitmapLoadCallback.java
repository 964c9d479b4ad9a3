/*
 * Puts a bitmap loaded for a page of the network picture pager into that page's image view. A null
 * bitmap leaves the view as it was.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;

class NetworkBitmapLoadCallback implements AlbumBitmapCacheHelper.LoadCallback {
    final NetworkPicturePreviewActivity.NetworkPagerAdapter adapter;
    /**
     * Views of the page that the load was started for, captured when this callback is created.
     */
    final NetworkPicturePreviewActivity.NetworkPagerAdapter.NetworkPageViewHolder holder;

    NetworkBitmapLoadCallback(NetworkPicturePreviewActivity.NetworkPagerAdapter adapter, NetworkPicturePreviewActivity.NetworkPagerAdapter.NetworkPageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url, Object... param) {
        if (bitmap != null) {
            this.holder.imageView.setImageBitmap(bitmap);
        }
    }
}
