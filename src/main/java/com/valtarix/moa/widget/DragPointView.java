/*
 * Lets the user drag a round badge away from its place, with a sticky neck back to its origin, and
 * then either springs it back or bursts it. On touch down the view snapshots itself, hides, and
 * adds a full-size BubbleView overlay to the root view. Move events pass that overlay the finger
 * position in root coordinates. On up or cancel, onTouchEvent chooses between animateBack and
 * explode. The connected and separated flags, written while the overlay draws, carry that choice
 * from onDraw back to onTouchEvent, and OnDragListener hears only the burst case.
 */
package com.valtarix.moa.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtarix.android.foundation.utility.QLog;

/**
 * Simulate a bubble that can be dragged away from its place
 * and cleared to remove.
 */
public class DragPointView extends TextView {
    /**
     * Notified from explode when a burst starts, not when its animation ends.
     */
    private OnDragListener listener;
    /**
     * Overlay created on each touch down and added to the root view; move, up and cancel events
     * use the one from the latest down.
     */
    private BubbleView bubbleView;
    /**
     * Nearest scrolling ancestor found on touch down, kept so up or cancel can give back its right
     * to intercept.
     */
    private ViewGroup scrollParent;
    boolean dragging;
    private int centerX;
    private int centerY;
    private int radius;
    /**
     * Screen position of the root view; subtracting it turns raw screen coordinates into
     * coordinates inside the root, where the overlay draws.
     */
    private int[] rootLocation = new int[2];
    int bubbleColor = Color.parseColor("#f43530");

    public DragPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Forces a square by growing the shorter side to the longer one, e.g. 30x20 becomes 30x30, so
     * the rounded background comes out as a circle.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width != height) {
            int max = Math.max(width, height);
            setMeasuredDimension(max, max);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            // After onMeasure the view is square, so r is the width and the corner radius r/2 is
            // half the side, e.g. 40 gives 20, a full circle.
            int r = getMeasuredHeight() > getMeasuredWidth() ? getMeasuredHeight() / 2 : getMeasuredWidth();
            setBackgroundDrawable(createBackground(r / 2, bubbleColor));
        }
    }

    private void init() {
        setGravity(Gravity.CENTER);
        getViewTreeObserver().addOnPreDrawListener(new DragPointPreDrawListener(this));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View rootView = getRootView();
        // Without a ViewGroup root there is nowhere to add the overlay, so the touch is declined.
        if (rootView == null || !(rootView instanceof ViewGroup)) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rootView.getLocationOnScreen(rootLocation);
                scrollParent = findScrollParent();
                if (scrollParent != null) {
                    // Stops the list, scroll view or pager from taking over the gesture while the
                    // bubble is dragged.
                    scrollParent.requestDisallowInterceptTouchEvent(true);
                }
                int[] location = new int[2];
                getLocationOnScreen(location);
                // Center of this view in root coordinates; e.g. a 40x40 view at screen x 100 under
                // a root at screen x 0 gives centerX 120.
                centerX = location[0] + getWidth() / 2 - rootLocation[0];
                centerY = location[1] + getHeight() / 2 - rootLocation[1];
                // Average of the half-width and half-height, e.g. 40x40 gives 20; it becomes the
                // radius of both the origin circle and the drag circle.
                radius = (getWidth() + getHeight()) / 4;

                // The overlay spans the whole root so the bubble can be drawn wherever the finger
                // goes.
                bubbleView = new BubbleView(getContext());
                bubbleView.setLayoutParams(new ViewGroup.LayoutParams(rootView.getWidth(), rootView.getHeight()));
                // The drawing cache bitmap is what the overlay paints under the finger, so the
                // text and background move with the drag.
                setDrawingCacheEnabled(true);
                bubbleView.snapshot = getDrawingCache();
                bubbleView.setup(centerX, centerY, radius,
                        event.getRawX() - rootLocation[0], event.getRawY() - rootLocation[1]);
                ((ViewGroup) rootView).addView(bubbleView);
                // Hidden rather than removed so its layout slot stays while the overlay shows the
                // copy.
                setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollParent != null) {
                    scrollParent.requestDisallowInterceptTouchEvent(false);
                }
                // Springs back if the drag never passed the stretch limit or has returned inside
                // it; it bursts only when separated and still out of reach at release.
                if (!bubbleView.separated) {
                    bubbleView.animateBack();
                } else if (bubbleView.connected) {
                    bubbleView.animateBack();
                } else {
                    bubbleView.explode();
                }
                return true;
            // Only moves the drag circle; the redraw then re-derives connected and separated.
            case MotionEvent.ACTION_MOVE:
                bubbleView.updateDragPosition(event.getRawX() - rootLocation[0], event.getRawY() - rootLocation[1]);
                return true;
        }
        return true;
    }

    /**
     * Walks up the parents to the first AbsListView, ScrollView or ViewPager, returning null when
     * there is none.
     */
    private ViewGroup findScrollParent() {
        View parent = this;
        ViewGroup scrollView = null;
        try {
            while ((parent = (View) parent.getParent()) != null) {
                if (parent instanceof AbsListView ||
                        parent instanceof ScrollView ||
                        parent instanceof ViewPager) {
                    scrollView = (ViewGroup) parent;
                    break;
                }
            }
        } catch (ClassCastException e) {
            // A parent that is not a View fails the cast, and the search then ends with null.
            return null;
        }
        return scrollView;
    }

    /**
     * Builds a drawable with one entry, matched by every state through the empty state set,
     * holding a filled rounded rectangle with no stroke.
     */
    public static StateListDrawable createBackground(int radius, int color) {
        StateListDrawable out = new StateListDrawable();
        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(color);
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setCornerRadius(radius);
        gradient.setStroke(0, 0);
        out.addState(EMPTY_STATE_SET, gradient);
        return out;
    }

    /**
     * Full-root overlay that draws the dragged snapshot, the shrinking origin circle and the neck
     * between them, or the burst dots.
     */
    class BubbleView extends View {
        final DragPointView outer = DragPointView.this;
        private Path path = new Path();
        /**
         * The neck holds while the drag distance is under this many radii, e.g. 160 px for a
         * radius of 20.
         */
        private int stretchRatio = 8;
        private Bitmap snapshot;
        private Paint paint;
        /**
         * Recomputed on every non-burst draw; true while the finger is within the stretch limit.
         */
        private boolean connected;
        /**
         * Set once the drag passes the stretch limit and reset only by setup, so within one touch
         * the neck is never drawn again after it breaks.
         */
        private boolean separated;
        Circle dragCircle;
        private Circle origin;
        private boolean showDots;
        /**
         * Burst progress, read as a percent by onDraw while showDots is set.
         */
        int progress;

        public BubbleView(Context context) {
            super(context);
            initPaint();
        }

        public void initPaint() {
            paint = new Paint();
            paint.setColor(bubbleColor);
            paint.setAntiAlias(true);
        }

        /**
         * A fresh origin circle is made on each touch because updateDragPosition shrinks its
         * radius.
         */
        public void setup(float centerX, float centerY, float radius, float touchX, float touchY) {
            separated = false;
            origin = new Circle(centerX, centerY, radius);
            dragCircle = new Circle(touchX, touchY, radius);
        }

        public void updateDragPosition(float x, float y) {
            dragCircle.x = x;
            dragCircle.y = y;
            double distance = origin.distanceTo(dragCircle);
            // The origin radius falls from R as R*10R/(d+10R); for R 20 it is 20 at d 0 and 10 at
            // d 200.
            origin.radius = (float) (dragCircle.radius * dragCircle.radius * 10 / (distance + 10 * dragCircle.radius));
            QLog.i("info", "c1: " + origin.radius);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.TRANSPARENT);
            // Burst frame: a center dot and four diagonal dots whose offset d grows from R/2 at
            // progress 0 to 4.5R at 100, while their radii shrink as R is divided by progress plus
            // one or two.
            if (showDots) {
                float d = dragCircle.radius / 2 + dragCircle.radius * 4 * (progress / 100f);
                QLog.i("info", "dr" + d);
                canvas.drawCircle(dragCircle.x, dragCircle.y, dragCircle.radius / (progress + 1), paint);
                canvas.drawCircle(dragCircle.x - d, dragCircle.y - d, dragCircle.radius / (progress + 2), paint);
                canvas.drawCircle(dragCircle.x + d, dragCircle.y - d, dragCircle.radius / (progress + 2), paint);
                canvas.drawCircle(dragCircle.x - d, dragCircle.y + d, dragCircle.radius / (progress + 2), paint);
                canvas.drawCircle(dragCircle.x + d, dragCircle.y + d, dragCircle.radius / (progress + 2), paint);
            } else {
                canvas.drawBitmap(snapshot, dragCircle.x - dragCircle.radius,
                        dragCircle.y - dragCircle.radius, paint);
                path.reset();
                // The y difference is negated so that (p1, p2) is the drag direction turned a
                // quarter turn, which places the neck edges on each circle's sides.
                float xoDistance = dragCircle.x - origin.x;
                float yoDistance = -(dragCircle.y - origin.y);
                // distance from touchCircle to origin
                double dis = Math.sqrt(xoDistance * xoDistance + yoDistance * yoDistance);
                // direction vector (p1,p2)
                double p1 = yoDistance / dis;
                double p2 = xoDistance / dis;
                // With a ratio of 8 and a radius of 20, the neck holds below 160 px.
                connected = dis < dragCircle.radius * stretchRatio;
                if (connected && !separated) {
                    canvas.drawCircle(origin.x, origin.y, origin.radius, paint);
                    // The path crosses the origin circle, curves through the midpoint to one side
                    // of the drag circle, crosses it, and curves back, filling a waist between the
                    // two.
                    path.moveTo((float) (origin.x - origin.radius * p1), (float) (origin.y - origin.radius * p2));
                    path.lineTo((float) (origin.x + origin.radius * p1), (float) (origin.y + origin.radius * p2));
                    path.quadTo((origin.x + dragCircle.x) / 2, (origin.y + dragCircle.y) / 2,
                            (float) (dragCircle.x + dragCircle.radius * p1), (float) (dragCircle.y + dragCircle.radius * p2));
                    path.lineTo((float) (dragCircle.x - dragCircle.radius * p1), (float) (dragCircle.y - dragCircle.radius * p2));
                    path.quadTo((origin.x + dragCircle.x) / 2, (origin.y + dragCircle.y) / 2,
                            (float) (origin.x - p1 * origin.radius), (float) (origin.y - p2 * origin.radius));
                    canvas.drawPath(path, paint);
                } else {
                    // Latches separation so that coming back inside the limit draws no neck;
                    // onTouchEvent then springs back instead of bursting.
                    separated = true;
                }
            }
        }

        class Circle {
            float x, y, radius;

            public Circle(float x, float y, float radius) {
                this.x = x;
                this.y = y;
                this.radius = radius;
            }

            public double distanceTo(Circle c) {
                float xDis = x - c.x;
                float yDis = y - c.y;
                return Math.sqrt(xDis * xDis + yDis * yDis);
            }
        }

        /**
         * Animates the drag circle's x and y separately from the current point to the origin
         * center over 150 ms, with overshoot tension 2, so it swings past and settles.
         */
        public void animateBack() {
            AnimatorSet set = new AnimatorSet();
            ValueAnimator animatorX = ValueAnimator.ofFloat(dragCircle.x, origin.x);
            animatorX.setDuration(150);
            animatorX.setInterpolator(new OvershootInterpolator(2));
            animatorX.addUpdateListener(new DragPointXListener(this));

            ValueAnimator animatorY = ValueAnimator.ofFloat(dragCircle.y, origin.y);
            animatorY.setDuration(150);
            animatorY.setInterpolator(new OvershootInterpolator(2));
            animatorY.addUpdateListener(new DragPointYListener(this));

            set.playTogether(animatorX, animatorY);
            set.addListener(new DragPointRestoreListener(this));
            set.start();
        }

        public void explode() {
            // Switches onDraw to the dot burst before the 500 ms linear animation from 0 to 100
            // starts.
            showDots = true;
            ValueAnimator explodeAnim = ValueAnimator.ofInt(0, 100);
            explodeAnim.setDuration(500);
            explodeAnim.setInterpolator(new LinearInterpolator());
            explodeAnim.addUpdateListener(new DragPointOffsetListener(this));
            explodeAnim.addListener(new DragPointRemoveListener(this));
            explodeAnim.start();
            // The listener fires at once, while the burst is still playing.
            if (listener != null) {
                listener.onDragDismiss();
            }
        }

    }

    public void setDragListener(OnDragListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for a drag that ends in a burst.
     */
    public interface OnDragListener {
        public void onDragDismiss();
    }

}
