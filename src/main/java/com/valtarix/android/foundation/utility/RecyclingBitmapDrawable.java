/*
 * Frees the bitmap of a drawable once nothing uses it. The memory cache calls setIsCached as it
 * takes or drops the drawable, and checkState then recycles the bitmap when no cache holds it, no
 * view has set itself as the callback, and the bitmap is still unrecycled.
 */
package com.valtarix.android.foundation.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that recycles its bitmap once the memory cache no longer holds it
 * and no view is attached to it.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	/**
	 * Counts cache holds, so a drawable in two caches stays alive until both drop it.
	 */
	private int mCacheRefCount = 0;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * Called when the memory cache takes (true) or drops (false) this drawable.
	 */
	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				mCacheRefCount++;
			} else {
				mCacheRefCount--;
			}
		}
		// Also runs after a take, but only a count at or below zero can lead to recycling.
		checkState();
	}

	private synchronized void checkState() {
		// A view that shows this drawable sets itself as the callback, so a null callback means
		// that no view is using it.
		if (mCacheRefCount <= 0 && getCallback() == null && hasValidBitmap()) {
			getBitmap().recycle();
		}
	}

	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		// Guards against recycling the same bitmap twice.
		return bitmap != null && !bitmap.isRecycled();
	}
}
