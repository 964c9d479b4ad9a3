/*
 * Puts a bitmap delivered by AlbumBitmapCacheHelper into the preview page's PhotoView; a null
 * bitmap leaves whatever image the view already shows.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;

class PreviewImageLoadCallback implements AlbumBitmapCacheHelper.LoadCallback {
    final PicturePreviewActivity.PreviewHelper owner;
    final PhotoView photoView;

    PreviewImageLoadCallback(PicturePreviewActivity.PreviewHelper owner, PhotoView photoView) {
        this.owner = owner;
        this.photoView = photoView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp, String path, Object... extras) {
        if (null != bmp) {
            photoView.setImageBitmap(bmp);
        }
    }
}
