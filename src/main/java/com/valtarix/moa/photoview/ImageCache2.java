package com.valtarix.moa.photoview;

import android.support.v4.util.LruCache;

class ImageCache2 extends LruCache {
    final AlbumBitmapCacheHelper owner;

    /**
     * maxSize counts in sizeOf units. sizeOf is not overridden here, so each entry counts as 1.
     */
    ImageCache2(AlbumBitmapCacheHelper owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }
}
