/*
 * Delivers a bitmap posted in a Message to a load callback on the thread whose Looper created this
 * handler. The url and extra arguments are fixed at construction, so the callback can match each
 * result to its request.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * 把加载好的bitmap交给回调
 *
 */
class BitmapLoadHandler extends Handler {

    final AlbumBitmapCacheHelper loader;
    final AlbumBitmapCacheHelper.LoadCallback callback;
    final String url;
    final Object[] args;

    BitmapLoadHandler(AlbumBitmapCacheHelper loader, AlbumBitmapCacheHelper.LoadCallback callback, String url, Object[] args) {
        super();
        this.loader = loader;
        this.callback = callback;
        this.url = url;
        this.args = args;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null callback means the result is dropped.
        if (callback != null) {
            callback.onBitmapLoaded((Bitmap) msg.obj, url, args);
        }
    }
}
