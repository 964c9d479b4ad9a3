/*
 * Turns an ImageView's touches into zoom and pan by drawing the picture through a matrix. The
 * constructor switches the view to MATRIX scaling and becomes its touch and layout listener.
 * onTouch handles drags itself and then feeds every event to the scale and gesture detectors. The
 * draw matrix is always baseMatrix followed by zoomMatrix. Every change ends in applyMatrix, which
 * keeps the picture in view before setting the image matrix. update() rebuilds the fit and clears
 * the zoom when the picture or the view's size changes.
 */
package com.valtarix.moa.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Pinch and double-tap zoom, drag, tap and long press for an ImageView. The base matrix fits the
 * picture into the view; the zoom matrix holds the user's scale and offset on top of it.
 */
public class PhotoViewAttacher extends ScaleGestureDetector.SimpleOnScaleGestureListener implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * Flings are passed on only when neither event has more pointers than this.
     */
    static final int MAX_POINTER_COUNT = 1;
    /**
     * Length of the animated zoom, in milliseconds.
     */
    private static final int ZOOM_DURATION = 200;

    public interface PhotoTapListener {
        /**
         * A tap on the picture; x and y are fractions (0-1) of its drawn width and height.
         */
        void onViewTap(View view, float x, float y);

        /**
         * A tap on the view outside the drawn picture.
         */
        void onOutsideTap();
    }

    public interface ViewTapListener {
        /**
         * A tap anywhere on the view, in view pixels.
         */
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch array for getScale, reused so reading the scale allocates nothing.
     */
    private final float[] values = new float[9];
    /**
     * At 1 the picture is fitted; a pinch below it springs back on release. maxScale only stops a
     * pinch from growing further.
     */
    private final float minScale = 1.0f;
    private final float mediumScale = 1.75f;
    private final float maxScale = 3.0f;
    private float lastX;
    private float lastY;
    private boolean dragging;
    /**
     * Set when one finger lifts, so the next move starts from the new touch point instead of
     * jumping by the distance between fingers.
     */
    private boolean resync;
    private PhotoTapListener photoTapListener;
    private ViewTapListener viewTapListener;
    View.OnLongClickListener longClickListener;
    GestureDetector.OnGestureListener onFlingListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        touchSlop = ViewConfiguration.get(imageView.getContext()).getScaledTouchSlop();
        // Both gesture listeners get this attacher. The scale detector calls onScale below.
        gestureDetector = new GestureDetector(imageView.getContext(), new PhotoGestureListener(this));
        gestureDetector.setOnDoubleTapListener(new PhotoViewDoubleTapListener(this));
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public PhotoTapListener getPhotoTapListener() {
        return photoTapListener;
    }

    public void setOnPhotoTapListener(PhotoTapListener listener) {
        photoTapListener = listener;
    }

    public ViewTapListener getViewTapListener() {
        return viewTapListener;
    }

    public void setOnViewTapListener(ViewTapListener listener) {
        viewTapListener = listener;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return mediumScale;
    }

    /**
     * The user's zoom: 1 is the picture fitted into the view.
     */
    public float getScale() {
        zoomMatrix.getValues(values);
        // zoomMatrix is only reset, scaled evenly in x and y, or translated, so MSCALE_X equals
        // the y scale.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms to the scale around the focal point (view pixels), animated or at once.
     */
    public void setScale(float scale, float focalX, float focalY, boolean animate) {
        if (animate) {
            // The animation starts from the current scale and calls this method again with animate
            // false on every frame.
            imageView.post(new ZoomAnimation(getScale(), scale, focalX, focalY));
        } else {
            // The factor is relative to the current scale. For example, at 2 a target of 1 gives
            // 0.5, applied about the focal point.
            float factor = scale / getScale();
            zoomMatrix.postScale(factor, factor, focalX, focalY);
            applyMatrix();
        }
    }

    /**
     * Where the picture is drawn in the view, or null when there is no picture.
     */
    public RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // The picture's own size is mapped through the full draw matrix. The same RectF is
        // returned every time and is overwritten by the next call, so a caller that keeps it must
        // copy it.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    /**
     * Fits the picture into the view again and drops the zoom. Called when the picture or the
     * view's size changes.
     */
    void update() {
        Drawable drawable = imageView.getDrawable();
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        baseMatrix.reset();
        // A drawable with no intrinsic size, or a view not yet laid out, leaves the base matrix as
        // identity.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
            // CENTER scales evenly to fit and centres the picture. A 2000x1000 picture in a
            // 1000x1600 view becomes 1000x500 at y offset 550.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        zoomMatrix.reset();
        applyMatrix();
    }

    private Matrix getDrawMatrix() {
        // Base first, then zoom, so zoom scales and drags are in view pixels.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        return drawMatrix;
    }

    /**
     * Keeps the picture in view (centred where it is smaller than the view, with no gap at an edge
     * where it is larger) and draws it.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            // The correction goes into zoomMatrix, so it stays in place for later gestures.
            zoomMatrix.postTranslate(offset(rect.left, rect.right, imageView.getWidth()), offset(rect.top, rect.bottom, imageView.getHeight()));
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    private static float offset(float start, float end, int size) {
        // When the picture fits, it is centred: width 500 in a 1000 view with left 100 gives
        // (1000-500)/2-100 = 150. When it is wider, a left edge at 20 gives -20, and a right edge
        // at 900 gives 100. Otherwise it gives 0.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // The event is not treated as handled and zoomMatrix is left alone.
        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
            return false;
        }
        // Above maxScale only shrinking is allowed. One step can still overshoot: at 2.9 a factor
        // of 1.1 gives 3.19.
        if (getScale() < maxScale || factor < 1f) {
            zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            applyMatrix();
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            // Without a picture the touch is not consumed and goes to other handlers.
            return false;
        }
        ViewParent parent = v.getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pager above gets the gesture back once the picture can't move further.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                resync = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // While more than one finger is down, or a pinch is running, moves only update the
                // anchor, and resync stays true until a single finger moves again.
                if (resync || event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    resync = event.getPointerCount() > 1;
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                }
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!dragging) {
                    // Once past the slop, the drag lasts until the next down. The first applied
                    // move carries the whole distance since the down.
                    dragging = Math.hypot(dx, dy) >= touchSlop;
                }
                if (dragging) {
                    zoomMatrix.postTranslate(dx, dy);
                    applyMatrix();
                    lastX = event.getX();
                    lastY = event.getY();
                    RectF rect = getDisplayRect();
                    // A mostly horizontal drag that pushes against an edge gives the gesture back
                    // to the parent, for example dragging right with the left edge already at 0.
                    // rect is non-null because the drawable was checked above.
                    if (parent != null && Math.abs(dx) > Math.abs(dy)
                            && ((dx > 0 && rect.left >= 0) || (dx < 0 && rect.right <= imageView.getWidth()))) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Zoomed out below the fitted size: spring back.
                if (getScale() < minScale) {
                    RectF rect = getDisplayRect();
                    // The spring back runs from the current scale to 1 around the picture's
                    // centre, and applyMatrix centres the picture again.
                    setScale(minScale, rect.centerX(), rect.centerY(), true);
                }
                break;
            default:
                break;
        }
        // The detectors see every event, including the ones handled in the cases above.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits; moving the view without resizing keeps the zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    /**
     * Steps the scale from one value to another over ZOOM_DURATION milliseconds, one frame at a time.
     */
    private class ZoomAnimation implements Runnable {
        private final long startTime = SystemClock.uptimeMillis();
        private final float fromScale;
        private final float toScale;
        private final float focalX;
        private final float focalY;

        ZoomAnimation(float fromScale, float toScale, float focalX, float focalY) {
            this.fromScale = fromScale;
            this.toScale = toScale;
            this.focalX = focalX;
            this.focalY = focalY;
        }

        @Override
        public void run() {
            // Linear progress from 0 to 1. After 100 ms t is 0.5, so the scale is halfway.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
            setScale(fromScale + (toScale - fromScale) * t, focalX, focalY, false);
            if (t < 1f) {
                // Reposted every frame until t reaches 1. The last frame applies toScale exactly.
                ViewCompat.postOnAnimation(imageView, this);
            }
        }
    }
}
