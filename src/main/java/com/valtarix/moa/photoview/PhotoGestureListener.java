/*
 * Routes gestures from the photo view's detector back to the attacher. A long press goes to the
 * attacher's long-click listener together with its image view, and a fling goes to its fling
 * listener.
 */
package com.valtarix.moa.photoview;

import android.support.v4.view.MotionEventCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

class PhotoGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PhotoViewAttacher attacher;

    PhotoGestureListener(PhotoViewAttacher photoViewAttacher) {
        this.attacher = photoViewAttacher;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (this.attacher.longClickListener != null) {
            this.attacher.longClickListener.onLongClick(this.attacher.getImageView());
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are declined by returning false when no listener is set, the scale is above 1.0,
        // or either event has more pointers than MAX_POINTER_COUNT, so only single-pointer flings
        // at normal or smaller scale reach the listener.
        if (this.attacher.onFlingListener == null || this.attacher.getScale() > 1.0F || MotionEventCompat.getPointerCount(e1) > PhotoViewAttacher.MAX_POINTER_COUNT || MotionEventCompat.getPointerCount(e2) > PhotoViewAttacher.MAX_POINTER_COUNT) {
            return false;
        }
        return this.attacher.onFlingListener.onFling(e1, e2, velocityX, velocityY);
    }
}
