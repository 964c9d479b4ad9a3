/*
 * Bounds a bitmap LruCache by memory rather than by entry count.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class ImageCache2 extends LruCache {
    final AlbumBitmapCacheHelper owner;

    /**
     * maxSize counts in sizeOf units, kilobytes of bitmap memory.
     */
    ImageCache2(AlbumBitmapCacheHelper owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        // Integer division rounds down, so a 1,000-byte bitmap counts as 0 and a 5,000-byte one
        // counts as 4.
        return ((Bitmap) value).getByteCount() / 1024;
    }
}
