package com.valtarix.moa.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Handles single and double taps for a PhotoViewAttacher.
 */
public class PhotoViewDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    private PhotoViewAttacher attacher; // The parent attacher

    /**
     * Default constructor
     * @param attacher The parent PhotoViewAttacher
     */
    public PhotoViewDoubleTapListener(PhotoViewAttacher attacher) {
        setAttacher(attacher);
    }

    /**
     * Sets the attacher this listener works on.
     *
     * @param newAttacher the new parent PhotoViewAttacher
     */
    public void setAttacher(PhotoViewAttacher newAttacher) {
        attacher = newAttacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        // Only proceed if parent view is not null
        if (attacher != null) {

            // Get the attached ImageView
            ImageView imageView = attacher.getImageView();

            // Check to see if the user tapped on the photo
            if (attacher.getPhotoTapListener() != null) {
                RectF displayRect = attacher.getDisplayRect();

                // Check to see if the user tapped within the bounds of the currently drawn photo
                if (null != displayRect) {

                    // Taps inside the drawn photo report coordinates relative to the photo. For
                    // example, with left 100 and width 200, a tap at x 150 gives 0.25.
                    final float x = e.getX(), y = e.getY();

                    // Check to see if touch event inside image area
                    if (displayRect.contains(x, y)) {

                        // Calculate the touch point, relative to the photo's coordinates (0-1)
                        float xResult = (x - displayRect.left) / displayRect.width();
                        float yResult = (y - displayRect.top) / displayRect.height();

                        // Trigger callback with relative touch point
                        attacher.getPhotoTapListener().onViewTap(imageView, xResult, yResult);

                        // Only an inside tap returns here. Outside taps, or a null display rect,
                        // fall through so the view tap listener also fires.
                        return true;
                    } else {
                        // Trigger callback for the "outside" touch point
                        attacher.getPhotoTapListener().onOutsideTap();
                    }
                }
            }

            // Check to see if user has registered a listener for any touch event
            if (attacher.getViewTapListener() != null) {
                // The view tap listener gets raw view coordinates, not fractions of the photo.
                attacher.getViewTapListener().onViewTap(imageView, e.getX(), e.getY());
            }
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (attacher == null) return false;

        try {
            float scale = attacher.getScale(); // Current scale
            float x = ev.getX(), y = ev.getY(); // Touch position

            // Double tap steps the scale: below minimum goes to minimum, and from minimum up to
            // medium goes to medium. Anything at or above medium goes back to minimum, so a
            // second double tap undoes the first.
            if (scale < attacher.getMinimumScale()) {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            } else if (scale >= attacher.getMinimumScale() && scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            // Ignored
        }

        // The tap counts as consumed even when setScale threw and was ignored.
        return true;    // Return true since we consumed the double tap
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Nothing
        return false;
    }
}
