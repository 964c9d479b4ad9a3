/*
 * A host view forwards its touch calls here to detect a horizontal swipe. A DOWN seen in
 * onInterceptTouchEvent copies the start event and begins tracking. Each MOVE compares raw screen
 * coordinates against that copy, and the first clear horizontal or vertical motion ends tracking
 * until the next DOWN. A horizontal swipe calls the listener once and returns true from
 * onInterceptTouchEvent, so the host can claim the rest of the gesture. UP recycles the copy.
 */
package com.valtarix.android.foundation.framework;

import android.view.MotionEvent;

/**
 * Detects horizontal left/right swipes that start between the configured top and bottom lines.
 */
public class OBGestureHelper {

    /**
     * Minimum travel in raw pixels. Example: a start at (100,500) and a move to (106,502) give a
     * diff of 6, which is above 4 and above the vertical 2, so it counts as a swipe right.
     */
    private static final int PRECISION_OF_RECOGNIZE_GESTURE = 4;

    private boolean mGestureDetectorOn = true;

    /**
     * A copy from MotionEvent.obtain stays valid after the framework reuses the original. This
     * class owns it and recycles it on UP.
     */
    private MotionEvent mHackStartEvent = null;
    /**
     * True from DOWN until one move decides the gesture, which stops repeat callbacks within a
     * single touch.
     */
    private boolean mNeedSpy = false;

    /**
     * The start Y must lie strictly between the top and bottom lines. The default bottom is large
     * enough to leave only the top line in effect.
     */
    private int mGestureTopLine = 0;
    private int mGestureBottomLine = 9999999;

    private IGestureListener mGestureResultListener = null;

    public interface IGestureListener {
        void onGestureSwiptLeft();

        void onGestureSwiptRight();
    }

    public void setGestureListener(IGestureListener listener) {
        mGestureResultListener = listener;
    }

    public void setGestureDetectorOn(boolean flag) {
        mGestureDetectorOn = flag;
    }

    public void setGestureRawTopLine(int top) {
        mGestureTopLine = top;
    }

    public void setGestureRawBottomLine(int bottom) {
        mGestureBottomLine = bottom;
    }

    private void _onGestureSwiptRight() {
        if (mGestureResultListener != null) {
            mGestureResultListener.onGestureSwiptRight();
        }
    }

    private void _onGestureSwiptLeft() {
        if (mGestureResultListener != null) {
            mGestureResultListener.onGestureSwiptLeft();
        }
    }

    /**
     * Never starts tracking, because only onInterceptTouchEvent stores a start event. It still
     * checks moves, which matters when the host's children do not reach the intercept path. It
     * always returns true.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = true;

        if (mGestureDetectorOn) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (mHackStartEvent != null) {
                    mHackStartEvent.recycle();
                    mHackStartEvent = null;
                }
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                scanMoveEvent(ev);
            }
        }

        return handled;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        return handled;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = false;

        if (mGestureDetectorOn) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mNeedSpy = true;
                mHackStartEvent = MotionEvent.obtain(ev);
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Returning true here makes a parent ViewGroup take the following events from its
                // child.
                handled = scanMoveEvent(ev);
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (mHackStartEvent != null) {
                    mHackStartEvent.recycle();
                    mHackStartEvent = null;
                }
            }
        }

        return handled;
    }

    private boolean scanMoveEvent(MotionEvent ev) {
        boolean handled = false;

        if (mNeedSpy && mHackStartEvent != null) {
            // When the touch started outside the band, nothing is decided and tracking continues.
            if (mHackStartEvent.getRawY() < mGestureBottomLine && mHackStartEvent.getRawY() > mGestureTopLine) {
                float diff = ev.getRawX() - mHackStartEvent.getRawX();
                float absDiffVerticle = Math.abs(ev.getRawY() - mHackStartEvent.getRawY());

                if (diff > PRECISION_OF_RECOGNIZE_GESTURE && diff > absDiffVerticle) {
                    handled = true;
                    mNeedSpy = false;
                    _onGestureSwiptRight();
                } else if (diff < -PRECISION_OF_RECOGNIZE_GESTURE && -diff > absDiffVerticle) {
                    handled = true;
                    mNeedSpy = false;
                    _onGestureSwiptLeft();
                } else if (absDiffVerticle > PRECISION_OF_RECOGNIZE_GESTURE) {
                    handled = false;
                    mNeedSpy = false;
                }
            }
        }

        return handled;
    }
}
