/*
 * Animates an integer from `from` to `to` over about 190 ms. It does this by reposting itself on
 * the host handler every 16 ms and easing the motion with an accelerate-decelerate interpolator.
 * The callback gets every intermediate position and then one completion call. The caller posts it
 * once to start, and the first run only records the start time. Calling stop from outside cancels
 * the pending run, and no completion is reported.
 */
package com.valtarix.android.foundation.framework;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.valtarix.android.foundation.utility.QLog;

public class OBSmoothMovingRunnable implements Runnable {

    /**
     * Elapsed time is scaled to a progress of 0 to 1000 against this duration.
     */
    final static int ANIMATION_DURATION_MS = 190;// 动画总时长
    final static int ANIMATION_FPS = 16;// 每次动画点刷新时间间隔

    // 插值器,用于实现可公式化的动画
    private final Interpolator m_interpolator = new AccelerateDecelerateInterpolator();
    private boolean mContinueRunning = true;
    /**
     * The last reported position. It stays -1 until the second run.
     */
    private int mMovingNow = -1;

    private long mStartTime = -1;
    /**
     * Set in the constructor. True when the value decreases, which decides whether the eased
     * distance is subtracted from or added to the start.
     */
    private boolean mDecentTrend = true;

    private final int mMovingFrom;
    private final int mMovingTo;

    private SmoothMovingCallback mCallback = null;

    // 宿主Hanlder
    private final Handler mHostHandler;

    public OBSmoothMovingRunnable(Handler hostHandler, int from, int to, SmoothMovingCallback callback) {
        QLog.Assert(hostHandler != null && from != to && callback != null);

        this.mHostHandler = hostHandler;
        this.mMovingFrom = from;
        this.mMovingTo = to;

        this.mDecentTrend = (mMovingFrom > mMovingTo);

        this.mCallback = callback;
    }

    @Override
    public void run() {
        // The first run only stamps the time and schedules the next one, with no position
        // callback.
        if (mStartTime == -1) {
            // 初始状态
            mStartTime = System.currentTimeMillis();
        } else {
            // 执行状态
            // 已经运行时间
            long runTime = (System.currentTimeMillis() - mStartTime) * 1000 / ANIMATION_DURATION_MS;
            // 触点范围:0~1000
            runTime = Math.max(Math.min(runTime, 1000), 0);
            // 移动距离
            float diff = mMovingFrom - mMovingTo;
            // 移动数值,绝对值,按Interpolator进行修正,范围 0~diff
            int movingNum = Math.abs(Math.round(diff * m_interpolator.getInterpolation(runTime / 1000f)));

            // Example: from 0 to 200 with 95 ms elapsed gives a progress of 500. The interpolation
            // at 0.5 is 0.5, so the distance is 100 and the new position is 0 + 100.
            mMovingNow = mDecentTrend ? mMovingFrom - movingNum : mMovingFrom + movingNum;
            mCallback.notifyUpdateMovingPosition(mMovingNow);
        }

        // Once the time is used up, progress clamps at 1000 and the interpolator gives the full
        // distance, so the position reaches mMovingTo and the loop ends.
        if (mContinueRunning && mMovingNow != mMovingTo) {
            mHostHandler.postDelayed(this, ANIMATION_FPS);
        } else {
            // 运行结束
            this.stop();
            // 回调至宿主
            mCallback.notifyMovingComplete();
        }
    }

    /**
     * Clears the flag and removes pending posts of this runnable. Calling it twice does no harm.
     */
    public void stop() {
        this.mContinueRunning = false;
        this.mHostHandler.removeCallbacks(this);
    }

    // 回调接口
    public interface SmoothMovingCallback {
        void notifyUpdateMovingPosition(int position);

        void notifyMovingComplete();
    }
}
