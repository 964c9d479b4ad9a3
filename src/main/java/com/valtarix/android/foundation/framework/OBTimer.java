/*
 * Runs a repeating callback on the main thread through a Handler on the main looper, whatever
 * thread started the timer. startTimer clears any earlier run, then posts mTick. Each tick posts
 * the next one before it runs the callback, until stopTimer clears mRunning and removes the
 * pending post.
 */
package com.valtarix.android.foundation.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer whose ticks arrive on the main thread. The first tick comes one interval after
 * startTimer; starting a running timer restarts it with the new interval.
 */
public class OBTimer {

    public interface OBTimerCallBack {
        void timeTicked(OBTimer timer);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OBTimerCallBack mCallBack;
    private long mIntervalMillis = 0;
    private boolean mRunning = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Stops a tick that was already taken from the queue when stopTimer ran.
            if (!mRunning) {
                return;
            }
            // Re-posted before the callback, so a callback that stops the timer removes it again.
            mHandler.postDelayed(this, mIntervalMillis);
            if (mCallBack != null) {
                mCallBack.timeTicked(OBTimer.this);
            }
        }
    };

    public OBTimer(OBTimerCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * @param seconds interval between ticks, in seconds
     */
    public void startTimer(float seconds) {
        // Stopping first removes a pending tick, so a restart never leaves two ticks in flight.
        stopTimer();
        // Seconds become milliseconds with a floor of 1: 1.5 gives 1500, and 0.0005 gives 1
        // instead of 0, which would re-post at once.
        mIntervalMillis = Math.max(1, (long) (seconds * 1000));
        mRunning = true;
        mHandler.postDelayed(mTick, mIntervalMillis);
    }

    public void stopTimer() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }
}
