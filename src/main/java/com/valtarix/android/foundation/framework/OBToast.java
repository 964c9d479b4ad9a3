/*
 * Queues in-app toast messages for each parent ViewGroup and shows them one at a time, as
 * TextViews added to that group and driven by a half-second timer. The static show methods turn
 * the base line into pixels, as dip scaled by density or as one of three preset dimensions picked
 * by a negative code. They then push a task onto the group's queue, dropping it when its text
 * equals the last queued one. On each tick, the head task of every queue is shown if it is not yet
 * showing; otherwise its remaining duration is reduced until it is hidden and discarded, and
 * emptied queues leave the map. The singleton comes from initToast with a Context or lazily from
 * the five- and six-argument showToast without one, while longTimeShow and shortTimeShow bypass
 * all of this and use the platform Toast.
 */
package com.valtarix.android.foundation.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.android.foundation.JarConfig;
import com.valtarix.android.foundation.JarEnv;
import com.valtarix.android.foundation.R;
import com.valtarix.android.foundation.utility.QLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Implements the timer callback so the instance's own OBTimer drives timeTicked; every method that
 * touches the queues is synchronized on the instance, so ticks and pushes never interleave.
 */
public class OBToast implements OBTimer.OBTimerCallBack {

    /**
     * Negative codes keep base lines apart from dip values, which showToast treats as any value >=
     * 0; -1 and -2 pick the low and mid lines, and any other negative value falls through to the
     * high line.
     */
    public static final int KHigBaseLine = -3;
    public static final int KMidBaseLine = -2;
    public static final int KLowBaseLine = -1;

    // Error Types
    public final static int ErrorNetConnection = 1;
    /**
     * Error codes read by showErrorToast; any other value shows nothing.
     */
    public final static int ErrorDataParser = 2;


    /**
     * Started in both constructors with KToastHeartTick, and stopped only by Destroy.
     */
    private OBTimer mToastTimer;
    /**
     * Display density, used to scale dip values and the 20-pixel edge; it stays 0 when the
     * instance is created without a Context, so dip values are then used as raw pixels.
     */
    private float mScale = 0.0f;
    /**
     * Pixel offsets read from dimension resources in the Context constructor; without a Context
     * all three stay 0, so the predefined lines place the toast at the bottom edge.
     */
    private int mLowBaseLine = 0;
    private int mMidBaseLine = 0;
    private int mHigBaseLine = 0;
    /**
     * Shared by every task; showToast fills it from the display metrics the first time it finds it
     * zero or negative.
     */
    private int mScreenWidth = 0;

    /**
     * Seconds subtracted from a showing task's duration on each tick; with the default 2.0 the
     * head is shown on one tick, then counts 1.5, 1.0, 0.5, 0 and is hidden on the fourth tick
     * after that.
     */
    private static final float KToastHeartTick = 0.5f;

    /**
     * One queued message; as an inner class it reads the outer instance's mScale and writes its
     * mScreenWidth.
     */
    public class CShowToastTask {

        public String mShowContent = "";
        public float mShowDuration = 2.0f;
        public int mShowBaseLine = 0;
        public TextView mTextView = null;
        public int mTextColor = Color.WHITE;
        public int mTextBackGround = R.drawable.foundation_tipsbackground;

        /**
         * Set by showToast; timeTicked reads it to choose between showing and counting down, and
         * _clearToast reads it to decide whether a view must be removed.
         */
        public boolean mShowing = false;
        public boolean mToastAnimating = false;

        /**
         * Nulls the content and view, so callers remove the task from its queue first and never
         * show it again.
         */
        public void destroy() {
            mShowContent = null;
            mShowDuration = 0;
            mShowBaseLine = 0;
            mTextView = null;
        }

        /**
         * Builds a new TextView each time and sizes it from the measured text width, so a long
         * message gets a taller box rather than being wrapped by measurement.
         */
        public void showToast(ViewGroup onWhichViewGroup) {
            mTextView = new TextView(onWhichViewGroup.getContext());
            if (mScreenWidth <= 0) {
                mScreenWidth = onWhichViewGroup.getContext().getResources().getDisplayMetrics().widthPixels;
            }
            float textLength = mTextView.getPaint().measureText(mShowContent);
            // Estimates line count against the screen width minus 40 pixels; for example, 1000 px
            // of text on a 720 px screen gives 1000 / 680 = 1.47, truncated to 1, plus 1 = 2
            // lines.
            int lines = (int) (textLength / (mScreenWidth - 40)) + 1;

            float edge = 20;
            // With density 2 the edge becomes 40 pixels; an instance without a Context keeps 20.
            if (mScale != 0) {
                edge = 20 * mScale;
            }
            // One extra edge of height gives padding; 2 lines with edge 40 gives 120 pixels.
            int height = (lines + 1) * (int) edge;
            int width = (int) (textLength + 1.5 * edge);
            // Width is text plus 1.5 edges, clamped to the screen minus one edge; 1000 + 60 = 1060
            // on a 720 screen with edge 40 is cut to 680.
            if (width > (mScreenWidth - edge)) {
                width = (int) (mScreenWidth - edge);
            }

            mTextView.setBackgroundResource(mTextBackGround);

            // The resource may yield no drawable, so alpha is only set when one exists.
            if (mTextView.getBackground() != null) {
                mTextView.getBackground().setAlpha(245);
            }

            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextSize(13);
            mTextView.setText(mShowContent);
            mTextView.setTextColor(mTextColor);

            // Anchored to the bottom and centered, with the base line as the bottom margin lifting
            // the toast above the edge.
            if (onWhichViewGroup instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width, height);

                layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

                layoutParam.setMargins(0, 0, 0, mShowBaseLine);

                onWhichViewGroup.addView(mTextView, layoutParam);
            } else if (onWhichViewGroup instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutWithFrameLayout = new FrameLayout.LayoutParams(width, height);

                Rect r = new Rect();
                onWhichViewGroup.getWindowVisibleDisplayFrame(r);
                // Holds the full height of the visible display frame, which the top margin is
                // measured from.
                int statusBarHeight = r.height();

                int mPageWidth = onWhichViewGroup.getWidth();

                layoutWithFrameLayout.setMargins((mPageWidth - width) / 2, statusBarHeight - height - mShowBaseLine,
                        (mPageWidth + width) / 2, mShowBaseLine);
                layoutWithFrameLayout.gravity = Gravity.NO_GRAVITY;

                onWhichViewGroup.addView(mTextView, layoutWithFrameLayout);
            }

            // Set before the fade starts, so the next tick already counts this task down.
            mShowing = true;

            // Fades from transparent to half opacity over 350 ms; the animation only changes
            // drawing while it runs.
            final AlphaAnimation alphaAni = new AlphaAnimation(0f, 0.5f);
            alphaAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mToastAnimating = false;
                }
            });
            // Clears any earlier animation so the new one starts from its own first frame.
            mTextView.clearAnimation();
            alphaAni.setDuration(350);
            mTextView.startAnimation(alphaAni);
            mToastAnimating = true;
        }

        /**
         * Starts a 350 ms fade from half opacity and removes the view within the same call, so the
         * removal does not wait for the fade to finish.
         */
        public void hideToast(ViewGroup onWhichViewGroup) {
            mTextView.clearAnimation();
            final AlphaAnimation anim = new AlphaAnimation(0.5f, 0f);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mToastAnimating = false;
                }
            });

            anim.setDuration(350);
            mToastAnimating = true;
            if (mTextView != null) {
                mTextView.startAnimation(anim);
                onWhichViewGroup.removeView(mTextView);
            }
        }
    }

    /**
     * Maps each parent group to a FIFO queue whose head is the task showing or about to show; only
     * heads are shown, so one group shows its toasts in turn while different groups run side by
     * side.
     */
    private HashMap<ViewGroup, ArrayList<CShowToastTask>> mToastTasks = null;

    /**
     * Stops the timer before dropping the map; once the map is null, _pushATask and _clearToast
     * return at once.
     */
    private synchronized void Destroy() {

        if (mToastTimer != null) {
            mToastTimer.stopTimer();
            mToastTimer = null;
        }

        if (mToastTasks != null) {
            mToastTasks.clear();
            mToastTasks = null;
        }
    }

    @Override
    public synchronized void timeTicked(OBTimer timerGenerated) {

        if (mToastTasks != null) {
            Set<ViewGroup> allKeys = mToastTasks.keySet();
            // Keys are collected and removed after the loop, because removing from the map while
            // iterating its key set would throw ConcurrentModificationException.
            ArrayList<ViewGroup> needRemovedKey = new ArrayList<ViewGroup>();

            for (ViewGroup onWhichOne : allKeys) {
                ArrayList<CShowToastTask> task = mToastTasks.get(onWhichOne);

                if (task != null && task.size() > 0) {
                    CShowToastTask toastTask = task.get(0);
                    if (toastTask.mShowing) // showing now.
                    {
                        toastTask.mShowDuration -= KToastHeartTick;
                        if (toastTask.mShowDuration <= 0) {
                            // Taken off the queue before it is hidden and destroyed, so the next
                            // tick sees the following task as the head.
                            task.remove(0);
                            toastTask.hideToast(onWhichOne); // remove it from window;
                            toastTask.destroy();
                        }
                    } else // need show it now;
                    {
                        // Shown on this tick; its countdown begins on the next one.
                        toastTask.showToast(onWhichOne);
                    }
                }
                // A queue emptied by the removal above is dropped in the same tick, and the next
                // push for that group creates a fresh list.
                if (task == null || task.size() == 0) {
                    needRemovedKey.add(onWhichOne);
                }
            }

            if (needRemovedKey.size() > 0) {
                for (ViewGroup removeKey : needRemovedKey) {
                    mToastTasks.remove(removeKey);
                }
            }
            needRemovedKey.clear();
        }
    }

    private synchronized void _pushATask(final ViewGroup onWhichViewGroup, String toastContent, float showDuration, int baseLine,
                                         int textColor, int textBackgroundId) {
        // Null after Destroy, so pushes on a released instance are ignored.
        if (mToastTasks == null) {
            return;
        }

        if (onWhichViewGroup == null || toastContent == null) {
            return;
        }

        CShowToastTask toast = new CShowToastTask();
        toast.mShowContent = toastContent;
        toast.mShowDuration = showDuration;

        toast.mShowBaseLine = baseLine;
        toast.mTextColor = textColor;
        // A background id of 0 means the default tips background.
        if (textBackgroundId != 0) {
            toast.mTextBackGround = textBackgroundId;
        } else {
            toast.mTextBackGround = R.drawable.foundation_tipsbackground;
        }
        ArrayList<CShowToastTask> toastTaskList = mToastTasks.get(onWhichViewGroup);
        if (toastTaskList == null) {
            toastTaskList = new ArrayList<CShowToastTask>();
            toastTaskList.add(toast);
            mToastTasks.put(onWhichViewGroup, toastTaskList);
        } else {
            // skip the toast if it repeats the last queued one
            boolean needAdd = true;
            int size = toastTaskList.size();
            // Compares only with the last queued task, showing or waiting; with queue [A] a new A
            // is dropped, but with queue [A, B] a new A is added.
            if (size > 0) {
                CShowToastTask tempToast = toastTaskList.get(size - 1);
                String oldString = tempToast.mShowContent;
                if (oldString.equals(toastContent)) {
                    needAdd = false;
                }
            }

            if (needAdd) {
                toastTaskList.add(toast);
            }
        }
    }

    /**
     * Removes a showing head's view at once without a fade, or clears the whole queue when the
     * head is still waiting.
     */
    private synchronized void _clearToast(ViewGroup onWhichViewGroup) {
        if (mToastTasks == null) {
            return;
        }

        if (onWhichViewGroup == null) {
            return;
        }

        ArrayList<CShowToastTask> toastTaskList = mToastTasks.get(onWhichViewGroup);
        if (toastTaskList != null && toastTaskList.size() > 0) {
            CShowToastTask task = toastTaskList.get(0);
            if (task.mShowing) // only remove showing task.
            {
                task = toastTaskList.remove(0);
                if (null != task.mTextView) {
                    onWhichViewGroup.removeView(task.mTextView);
                    task.destroy();
                }
            } else {
                toastTaskList.clear();
            }
        }
        // Runs in every case, so tasks queued behind a showing head are discarded too; with
        // [showing A, B], A's view is removed and B is lost with the entry.
        mToastTasks.remove(onWhichViewGroup);
    }

    /**
     * Needs a non-null map, which holds while clearAllToast finds an instance, because
     * releaseToast nulls the instance right after Destroy; the map is cleared but kept, so later
     * pushes still work.
     */
    private synchronized void _clearAllToast() {
        for (ViewGroup onWhichOne : mToastTasks.keySet()) {
            ArrayList<CShowToastTask> toastTaskList = mToastTasks.get(onWhichOne);
            if (toastTaskList != null && toastTaskList.size() > 0) {
                CShowToastTask task = toastTaskList.get(0);
                if (task.mShowing && task.mTextView != null) {
                    onWhichOne.removeView(task.mTextView);
                }
            }
        }
        mToastTasks.clear();
    }

    // Creates the singleton with the context's display metrics;
    // currentContext maybe the application context;
    public static boolean initToast(Context currentContext) {
        // An existing instance is kept, even one created lazily without a Context, so its scale
        // and base lines then stay 0; true is returned either way.
        if (currentContext == null) {
            return false;
        }
        if (sInstance == null) {
            sInstance = new OBToast(currentContext);
        }

        return true;
    }

    /**
     * Stops the timer and drops all queues; views already added are not removed here.
     */
    public static void releaseToast() {
        if (sInstance != null) {
            sInstance.Destroy();
            sInstance = null;
        }
    }

    /**
     * Uses the platform Toast with JarConfig.sApplicationContext, independent of the queue, the
     * timer and the singleton.
     */
    public static void longTimeShow(String msg) {
        showDefaultSysToast(JarConfig.sApplicationContext, msg, Toast.LENGTH_LONG);
    }

    public static void shortTimeShow(String msg) {
        showDefaultSysToast(JarConfig.sApplicationContext, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Catching Exception turns both a null view and a root that is not a ViewGroup into null,
     * which every caller checks before showing.
     */
    private static ViewGroup getRootViewGroup(View view) {
        ViewGroup tempViewGroup = null;
        try {
            tempViewGroup = (ViewGroup) view.getRootView();
        } catch (Exception ex) {
            tempViewGroup = null;
        }
        return tempViewGroup;
    }

    /**
     * The root must be a RelativeLayout or FrameLayout, otherwise showToast logs and drops the
     * message.
     */
    public static void showToastInRoot(View currentView, String toastMessage) {
        ViewGroup tempViewGroup = getRootViewGroup(currentView);
        if (tempViewGroup != null) {
            showToast(tempViewGroup, toastMessage);
        }
    }

    /**
     * Uses the low predefined base line with white text.
     */
    public static void showToastInRoot(View currentView, String toastMessage, float duration) {
        ViewGroup tempViewGroup = getRootViewGroup(currentView);
        if (tempViewGroup != null) {
            showToast(tempViewGroup, toastMessage, duration, OBToast.KLowBaseLine, Color.WHITE);
        }
    }

    public static void showToastInRoot(View currentView, String toastMessage, int showAtCertainLine) {
        ViewGroup tempViewGroup = getRootViewGroup(currentView);
        if (tempViewGroup != null) {
            showToast(tempViewGroup, toastMessage, 2.0f, showAtCertainLine, Color.WHITE);
        }
    }

    public static void showToastInRoot(View currentView, String toastMessage, float duration, int showAtCertainLine) {
        ViewGroup tempViewGroup = getRootViewGroup(currentView);
        if (tempViewGroup != null) {
            showToast(tempViewGroup, toastMessage, duration, showAtCertainLine, Color.WHITE);
        }
    }

    public static void showToastInRoot(View currentView, String toastMessage, float duration, int showAtCertainLine, int textColor) {
        ViewGroup tempViewGroup = getRootViewGroup(currentView);
        if (tempViewGroup != null) {
            showToast(tempViewGroup, toastMessage, duration, showAtCertainLine, textColor);
        }
    }

    public static void showToastInRoot(View currentView, String toastMessage, float duration, int showAtCertainLine, int textColor, int textBackgroundId) {
        ViewGroup tempViewGroup = getRootViewGroup(currentView);
        if (tempViewGroup != null) {
            showToast(tempViewGroup, toastMessage, duration, showAtCertainLine, textColor, textBackgroundId);
        }
    }

    public static void showErrorToastInRoot(View currentView, int errorType) {
        ViewGroup tempViewGroup = getRootViewGroup(currentView);
        if (tempViewGroup != null) {
            showErrorToast(tempViewGroup, errorType, OBToast.KLowBaseLine);
        }
    }

    public static void showErrorToastInRoot(View currentView, int errorType, int showAtCertainLine) {
        ViewGroup tempViewGroup = getRootViewGroup(currentView);
        if (tempViewGroup != null) {
            showErrorToast(tempViewGroup, errorType, showAtCertainLine);
        }
    }

    public static void showErrorToastInRoot(View currentView, int errorType, int showAtCertainLine, int textColor, int textBackgroundId) {
        ViewGroup tempViewGroup = getRootViewGroup(currentView);
        if (tempViewGroup != null) {
            showErrorToast(tempViewGroup, errorType, showAtCertainLine, textColor, textBackgroundId);
        }
    }

    /**
     * Like the other short overloads, this does nothing until an instance exists, unlike the
     * five-argument form, which creates one.
     */
    public static void showToast(ViewGroup onWhichOne, String toastContent) {
        if (sInstance != null) {
            showToast(onWhichOne, toastContent, 2.0f, OBToast.KLowBaseLine, Color.WHITE);
        }
    }

    public static void showToast(ViewGroup onWhichOne, String toastContent, float duration) {
        if (sInstance != null) {
            showToast(onWhichOne, toastContent, duration, OBToast.KLowBaseLine, Color.WHITE);
        }
    }

    public static void showToast(ViewGroup onWhichOne, String toastContent, int showAtCertainLine) {
        if (sInstance != null) {
            showToast(onWhichOne, toastContent, 2.0f, showAtCertainLine, Color.WHITE);
        }
    }

    public static void showToast(ViewGroup onWhichOne, String toastContent, float duration, int showAtCertainLine) {
        if (sInstance != null) {
            showToast(onWhichOne, toastContent, duration, showAtCertainLine, Color.WHITE);
        }
    }

    /**
     * Rejects any group that is neither a RelativeLayout nor a FrameLayout, because showToast only
     * knows how to lay out in those two.
     */
    public static void showToast(ViewGroup onWhichOne, String toastContent, float duration, int showAtCertainLine,
                                 int textColor) {
        if (onWhichOne == null) {
            QLog.e("showToast use parameter onWhich is null!");
            return;
        } else if (!(onWhichOne instanceof RelativeLayout) && !(onWhichOne instanceof FrameLayout)) {
            QLog.e("showToast is only working on RelativeLayout View!");
            return;
        }

        if (sInstance == null) {
            // An instance created here has no Context, so scale and base lines stay 0 and sizes are
            // treated as raw pixels; the screen width is read when the toast shows.
            sInstance = new OBToast();
        }

        // non-negative values are dip, negative values select a predefined base line
        int baseLine = 0;
        // With density 2, a value of 30 gives 60 pixels; -2 gives mMidBaseLine, and -5 gives
        // mHigBaseLine.
        if (showAtCertainLine >= 0) {
            if (sInstance.mScale > 0) {
                baseLine = (int) (showAtCertainLine * sInstance.mScale);
            } else {
                baseLine = showAtCertainLine;
            }
        } else {
            if (showAtCertainLine == OBToast.KLowBaseLine) {
                baseLine = sInstance.mLowBaseLine;
            } else if (showAtCertainLine == OBToast.KMidBaseLine) {
                baseLine = sInstance.mMidBaseLine;
            } else {
                baseLine = sInstance.mHigBaseLine;
            }
        }
        // Background id 0 makes the task use the default drawable.
        sInstance._pushATask(onWhichOne, toastContent, duration, baseLine, textColor, 0);
    }

    /**
     * Same resolution as the overload above, plus a background id, where 0 still means the
     * default.
     */
    public static void showToast(ViewGroup onWhichOne, String toastContent, float duration, int showAtCertainLine,
                                 int textColor, int textBackGroundId) {
        if (onWhichOne == null) {
            QLog.e("showToast use parameter onWhich is null!");
            return;
        } else if (!(onWhichOne instanceof RelativeLayout) && !(onWhichOne instanceof FrameLayout)) {
            QLog.e("showToast is only working on RelativeLayout View!");
            return;
        }

        if (sInstance == null) {
            sInstance = new OBToast();
        }

        int baseLine = 0;
        if (showAtCertainLine >= 0) {
            if (sInstance.mScale > 0) {
                baseLine = (int) (showAtCertainLine * sInstance.mScale);
            } else {
                baseLine = showAtCertainLine;
            }
        } else {
            if (showAtCertainLine == OBToast.KLowBaseLine) {
                baseLine = sInstance.mLowBaseLine;
            } else if (showAtCertainLine == OBToast.KMidBaseLine) {
                baseLine = sInstance.mMidBaseLine;
            } else {
                baseLine = sInstance.mHigBaseLine;
            }
        }
        sInstance._pushATask(onWhichOne, toastContent, duration, baseLine, textColor, textBackGroundId);
    }

    public static void showErrorToast(ViewGroup onWhichOne, int errorType) {
        showErrorToast(onWhichOne, errorType, OBToast.KLowBaseLine);
    }

    /**
     * Needs an existing instance; the network error uses a fixed opaque ARGB text color, and the
     * data error uses white through the four-argument overload.
     */
    public static void showErrorToast(ViewGroup onWhichOne, int errorType, int showAtCertainLine) {
        if (sInstance != null) {
            if (errorType == OBToast.ErrorNetConnection) {
                showToast(onWhichOne, "网络错误，请检查网络设置", 2.0f, showAtCertainLine, 0xFF1DACEF);
            } else if (errorType == OBToast.ErrorDataParser) {
                showToast(onWhichOne, "获取数据失败", 2.0f, showAtCertainLine);
            }
        }
    }

    /**
     * Passes the caller's color and background for both error types; unknown types show nothing.
     */
    public static void showErrorToast(ViewGroup onWhichOne, int errorType, int showAtCertainLine, int textColor,
                                      int textBackGroundId) {
        if (sInstance != null) {
            if (errorType == OBToast.ErrorNetConnection) {
                showToast(onWhichOne, "网络错误，请检查网络设置", 2.0f, showAtCertainLine, textColor, textBackGroundId);
            } else if (errorType == OBToast.ErrorDataParser) {
                showToast(onWhichOne, "获取数据失败", 2.0f, showAtCertainLine, textColor, textBackGroundId);
            }
        }
    }

    /**
     * Used for lazy creation, so scale, base lines and screen width start at 0 and the timer
     * starts at once.
     */
    private OBToast() {
        mToastTasks = new HashMap<ViewGroup, ArrayList<CShowToastTask>>();
        mToastTimer = new OBTimer(this);
        mToastTimer.startTimer(KToastHeartTick);
    }

    /**
     * A zero or negative JarEnv.sScreenWidth is replaced from the display metrics when the first
     * toast shows.
     */
    private OBToast(Context currentContext) {
        mToastTasks = new HashMap<ViewGroup, ArrayList<CShowToastTask>>();
        mScale = currentContext.getResources().getDisplayMetrics().density;
        mLowBaseLine = (int) currentContext.getResources().getDimension(R.dimen.ToastLowBaseLine);
        mMidBaseLine = (int) currentContext.getResources().getDimension(R.dimen.ToastMidBaseLine);
        mHigBaseLine = (int) currentContext.getResources().getDimension(R.dimen.ToastHighBaseLine);
        mScreenWidth = (int) JarEnv.sScreenWidth;
        mToastTimer = new OBTimer(this);
        mToastTimer.startTimer(KToastHeartTick);
    }

    private static OBToast sInstance = null;

    private static void showDefaultSysToast(Context currentContext, String toastContent, int duration) {

        LayoutInflater inflater = LayoutInflater.from(currentContext);
        // The cast needs the layout root to be a RelativeLayout; it is inflated with no parent
        // because the Toast owns it.
        RelativeLayout toastLayout = (RelativeLayout) inflater.inflate(R.layout.tp_toast, null);

        if (toastLayout != null) {
            TextView txtViewToast = (TextView) toastLayout.findViewById(R.id.tp_toast_txt);
            txtViewToast.setText(toastContent);
        }

        Toast toastNew = new Toast(currentContext);
        toastNew.setDuration(duration);
        toastNew.setView(toastLayout);
        toastNew.show();
    }

    /**
     * Does nothing before an instance exists.
     */
    public static void clearToast(ViewGroup onWhichOne) {
        if (sInstance != null) {
            sInstance._clearToast(onWhichOne);
        }
    }

    /**
     * Does nothing before an instance exists; otherwise every visible head view is removed without
     * a fade.
     */
    public static void clearAllToast() {
        if (sInstance != null) {
            sInstance._clearAllToast();
        }
    }

}
