/*
 * Tracks whether the app is in the foreground by counting visible activities, and in debug builds
 * draws overlay windows that show memory use, referenced bitmaps and the activity stack. In the
 * default process, reportInForeground and reportInBackground adjust one shared counter. The 0→1
 * step posts a foreground callback and the 1→0 step posts a delayed background callback, so a
 * quick switch between activities cancels the pending notice. The secondary process keeps no
 * counter or stack of its own: it sends permission-protected broadcasts for these events. The
 * default process receives them through its registered receiver, with this object set as its
 * delegate, and they arrive in the IFoundationBroadCast methods at the end. onCreate must run
 * before any of this, because it sets mProcessName, which every process-dependent method reads.
 */
package com.valtarix.android.foundation.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.android.foundation.JarConfig;
import com.valtarix.android.foundation.JarEnv;
import com.valtarix.android.foundation.R;
import com.valtarix.android.foundation.utility.ImageCache;
import com.valtarix.android.foundation.utility.OBImageCache;
import com.valtarix.android.foundation.utility.QCrashHandler;
import com.valtarix.android.foundation.utility.QLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class OBApplication extends Application implements IFoundationBroadCast {

    /*****************************************Foreground and background logic*****************************************/

    private Runnable goingBackgroundRunnable = new Runnable(){
        @Override
        public void run() {
            onAppGoingBackground();
        }
    };
    /**
     * Posted at once on the 0→1 step, unless the app went to the background less than mDelayTime
     * ago.
     */
    private Runnable goingForegroundRunnable = new Runnable() {
        @Override
        public void run() {
            onAppGoingForeground();
        }
    };
	/**
	 * Bound to the main looper, so both runnables run on the UI thread whichever thread reports
	 * the change.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());// notify in ui thread
	/**
	 * Count of activities currently in the foreground, summed over both processes:
	 * onActivityGoingFront and onActivityGoingBack change it for broadcasts from the secondary
	 * process.
	 */
	private AtomicInteger mAtom = new AtomicInteger();
    private String mAppVersion = "";
    private ILuaAdapter mAppLuaAdapter = null;
    /**
     * Registered only in the default process (see onCreate); the secondary process just sends to
     * it.
     */
    private OBFoundationBroadcastReceiver mBroadcastReceiver = new OBFoundationBroadcastReceiver();

    // time sensitive param
    private int mDelayTime = 1000;// 1000ms
    // time of the last switch to background
    private long mLastGoingBackTime = 0;
    /**
     * Set once in onCreate, or set to empty if the lookup throws; the string comparisons below
     * assume it is non-null.
     */
    private String mProcessName = null;

    /**
     * Example: A stops at t (1→0), so background is posted for t+1000. B starts at t+300 (0→1):
     * 300 is not above 1000, so no foreground notice is posted and the pending background one is
     * removed, so nothing fires. If B starts at t+1500 instead, background has already fired and
     * foreground is posted.
     */
    protected void reportInForeground() {
        if (mProcessName.equals("com.valtarix.moa")) {
            // Only the first activity coming forward acts; later increments, such as 1→2 during a
            // transition, change only the count.
            if (mAtom.incrementAndGet() == 1) {
                if (System.currentTimeMillis() - mLastGoingBackTime > mDelayTime)
                    mMainHandler.post(goingForegroundRunnable);
                mMainHandler.removeCallbacks(goingBackgroundRunnable);
                // debugger
                showRefsFloatingView();
                showActivityStackTools(true);
            }
        } else if (mProcessName.equals("com.valtarix.moa:webview")) {
            // The secondary process forwards the event instead of counting, because the counter
            // and the overlays live in the default process; only receivers holding the permission
            // get the broadcast.
            Intent intent = new Intent("com.tencent.foundation.framework.OBFoundationBroadcastReceiver.GOING_FRONT");
            sendBroadcast(intent, "com.tencent.portfolio.permission.BROADCAST_RECEIVER");
        }
    }

    /**
     * Mirror of reportInForeground: only the last activity leaving, the 1→0 step, starts the
     * delayed background notice.
     */
    protected void reportInBackground() {
        if (mProcessName.equals("com.valtarix.moa")) {
            if (mAtom.decrementAndGet() == 0) {
                mMainHandler.postDelayed(goingBackgroundRunnable, mDelayTime);
                // Cancels a foreground notice still waiting in the queue, so a very short visit
                // produces no foreground callback.
                mMainHandler.removeCallbacks(goingForegroundRunnable);
                // Read by the next 0→1 step to decide whether to announce the return to the
                // foreground.
                mLastGoingBackTime = System.currentTimeMillis();
                // debugger
                hideRefsFloatingView();
                showActivityStackTools(false);
            }
        } else if (mProcessName.equals("com.valtarix.moa:webview")) {
            Intent intent = new Intent("com.tencent.foundation.framework.OBFoundationBroadcastReceiver.GOING_BACK");
            sendBroadcast(intent, "com.tencent.portfolio.permission.BROADCAST_RECEIVER");
        }
    }

    /**
     * Clamps the delay to at least 1000 ms: 500 becomes 1000, 2500 stays 2500.
     */
    protected void setForeBackGroundDelayNotifyTime(int delayTime) {
        if (delayTime < 1000) {
            mDelayTime = 1000;
        } else {
            mDelayTime = delayTime;
        }
    }

    /**
     * Application in foreground
     */
    public void onAppGoingForeground() {
        // Hook for subclasses, called on the main thread through goingForegroundRunnable; the base
        // version only logs.
        QLog.de("OBApplication", "onGoingForeground()");
    }

    /**
     * Application in background
     */
    public void onAppGoingBackground() {
        // Hook for subclasses, called mDelayTime after the last activity left, unless an activity
        // came back in the meantime.
        QLog.de("OBApplication", "onGoingBackground()");
    }

    /*****************************************Foreground and background logic*****************************************/

    /*****************************************Application lifecycle*****************************************/

	@Override
    public void onCreate() {
        // Enable StrictMode for debug
        if (JarConfig.__developer_mode && Build.VERSION.SDK_INT > 10) {
            // Debug only: thread violations are logged, while leaked SQLite or closable objects
            // also kill the process because of penaltyDeath.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
        }
        // After super, the instance is published to JarEnv so other code can reach the
        // Application.
        super.onCreate();
        // Preserve current {@link Application} instance
        JarEnv.mApplication = this;
        // Get current process name
        try {
            // If the lookup throws, mProcessName is set to empty and the main-process setup below
            // is skipped.
            mProcessName = getCurrentProcessName();
        } catch (Exception ignore) {
            mProcessName = "";
        }
        // Register Broadcast
        if (mProcessName != null && mProcessName.equals("com.valtarix.moa")) {
            // create debug views
	        createDebugFloatingView();
	        // The debug views are built only in the default process, which holds the stack and the
	        // counter; each create method returns early if already built.
	        createBmpDetailView();
	        createActivityStackView();
	        // Adds the activity stack overlay at startup when its debug flag is on.
	        showActivityStackTools(true);
	        // add receiver
            if (mBroadcastReceiver != null) {
                // The delegate is set before registration, so the first broadcast that arrives
                // already has a target.
                mBroadcastReceiver.setBroadCastFinishDelegate(this);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.tencent.foundation.framework.OBFoundationBroadcastReceiver.FUSH_ACTIVITY");
                intentFilter.addAction("com.tencent.foundation.framework.OBFoundationBroadcastReceiver.POP_ACTIVITY");
                intentFilter.addAction("com.tencent.foundation.framework.OBFoundationBroadcastReceiver.GOING_FRONT");
                intentFilter.addAction("com.tencent.foundation.framework.OBFoundationBroadcastReceiver.GOING_BACK");
                // Passing the permission means only senders holding it are delivered, matching the
                // permission the secondary process uses in sendBroadcast.
                registerReceiver(mBroadcastReceiver, intentFilter, "com.tencent.portfolio.permission.BROADCAST_RECEIVER", null);
            }
        }
    }

    /**
     * Get currently response process name
     *
     * @return process name
     */
    protected String getCurrentProcessName() {
        // Finds the running-process entry whose pid matches this process and takes its name;
        // returns empty if none matches, and the application info name if the matched name is
        // null. Exceptions here are caught by onCreate.
        String processName = "";
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            if (info.pid == android.os.Process.myPid()) {
                processName = info.processName;
                break;
            }
        }
        return processName == null ? getApplicationInfo().name : processName;
    }

    /**
     * Set {@link ILuaAdapter} and version
     *
     * @param version    current version string
     * @param luaAdapter {@link ILuaAdapter}
     */
    protected void setAppLuaAdapter(String version, ILuaAdapter luaAdapter) {
        // Stores both values together; getLuaAdapter and getAppVersion return them unchanged, null
        // and empty until this is called.
        mAppVersion = version;
        mAppLuaAdapter = luaAdapter;
    }

    /**
     * Get currently {@link ILuaAdapter}
     *
     * @return {@link ILuaAdapter}
     */
    protected ILuaAdapter getLuaAdapter() {
        return mAppLuaAdapter;
    }

    /**
     * Get current version
     *
     * @return version
     */
    protected String getAppVersion() {
        return mAppVersion;
    }

    public void clearActivityTaskStack() {
        // Sends a finish request to permission holders; this action is not in the filter that
        // onCreate registers.
        Intent intent = new Intent("com.tencent.foundation.framework.OBFoundationBroadcastReceiver.FINISH_ACTIVITY");
        sendBroadcast(intent, "com.tencent.portfolio.permission.BROADCAST_RECEIVER");
    }

    /*****************************************Application lifecycle*****************************************/

    /*****************************************Debug*****************************************/

    // debug only floating window
    private static final int KDebugRefreshInterval = 1000 * 3;// 3s
    /**
     * Modes cycled by the function button; DEBUG_MODE_COUNT is the modulus, so the mode goes
     * 0→1→0.
     */
    private static final int DEBUG_ON_ACTIVITY = 0;
    private static final int DEBUG_ON_BITMAPS = 1;
    private static final int DEBUG_MODE_COUNT = 2;

    /**
     * One LayoutParams object is shared by every overlay; each show method overwrites its fields,
     * and the drag handlers write x and y into it.
     */
    public WindowManager.LayoutParams getWindowParams() {
        return mWindowParams;
    }

    /**
     * Records the switch and adds or removes the refs panel, but only when the floating debug flag
     * is on; otherwise the call has no effect.
     */
    public void setFloatingSwitcherOn(boolean yes) {
        if (JarConfig.__floating_debug_view) {
            mFloatingSwitcherOn = yes;
            if (mFloatingSwitcherOn) {
                showRefsFloatingView();
            } else {
                hideRefsFloatingView();
            }
        }
    }

    private WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
    private boolean mRefsViewFloating = false;
    private boolean mBmpDetailShow = false;
    LinearLayout mRefsFloatingView = null; // instance for floating window view
    private TextView mFloatingTxtView = null;
    private TextView mToolsHeader = null;
    private Handler mDebugHandler = null;
    // bitmap
    LinearLayout mSubBmpToolBar = null;
    private TextView mCleanMemCacheBtn = null;
    private TextView mShowBmpDetailBtn = null;
    private LinearLayout mBitmapPanel = null;
    /**
     * Index into JarEnv's referenced bitmaps that the arrow buttons move; showBmpHelperView resets
     * it to 0.
     */
    int mIndexId = 1;
    private TextView mIndexMinusMinus = null;
    TextView mIndexInputEdit = null;// bitmap index editor
    private TextView mIndexPlusPlus = null;
    private TextView mBitmapShowBtn = null;
    private TextView mPanelCloseBtn = null;
    TextView mBitmapDetailInfo = null;
    ImageView mBitmapDetailImage = null;
    // tool bar
    TextView mFuncButton = null;
    /**
     * Chooses what updateDebugViewInfo lists; mDebugOnNames is indexed by it to label the function
     * button.
     */
    int mDebugOnWhich = DEBUG_ON_ACTIVITY;
    String[] mDebugOnNames = {"Activity >", "< Bitmap"};
    private TextView mGCButton = null;
    private TextView mDumpButton = null;

    /**
     * Inflates and wires the bitmap panel once, guarded by mBmpDetailShow; the panel is added to
     * the window only by showBmpHelperView.
     */
    private void createBmpDetailView() {
        if (!mBmpDetailShow) {
            mBmpDetailShow = true;

            mBitmapPanel = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.bmp_detail_view, null);
            if (mBitmapPanel != null) {
                mIndexInputEdit = (TextView) mBitmapPanel.findViewById(R.id.input_bitmap_index);
                mBitmapShowBtn = (TextView) mBitmapPanel.findViewById(R.id.show_detail_btn);
                if (mBitmapShowBtn != null) {
                    mBitmapShowBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (mIndexInputEdit != null) {
                                // Reads the typed index; text that does not parse leaves id at -1,
                                // and nothing is shown when getRefBitmap returns null.
                                String idValue = mIndexInputEdit.getText().toString();
                                int id = -1;
                                try {
                                    id = Integer.valueOf(idValue);
                                } catch (Exception ignore) {
                                }
                                Bitmap b = JarEnv.getRefBitmap(id);
                                if (b != null) {
                                    if (mBitmapDetailInfo != null) {
                                        // Size in KB is rowBytes × height / 1024 with integer
                                        // division: 400 rows of 1600 bytes give 640000 / 1024 =
                                        // 625 KB.
                                        mBitmapDetailInfo.setText(b.toString() + " " + (b.getRowBytes() * b.getHeight()) / 1024 + "KB");
                                    }
                                    if (mBitmapDetailImage != null) {
                                        mBitmapDetailImage.setImageBitmap(b);
                                    }
                                }
                            }
                        }
                    });
                }
                mPanelCloseBtn = (TextView) mBitmapPanel.findViewById(R.id.close_detail_btn);
                if (mPanelCloseBtn != null) {
                    mPanelCloseBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            hideBmpHelperView();
                        }
                    });
                }
                mIndexMinusMinus = (TextView) mBitmapPanel.findViewById(R.id.turn_left);
                if (mIndexMinusMinus != null) {
                    mIndexMinusMinus.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Steps left with wraparound: with 5 bitmaps, index 0 goes to 4; with
                            // none, it becomes -1.
                            if (mIndexId > 0) {
                                mIndexId--;
                            } else {
                                mIndexId = JarEnv.refBitmapSize() - 1;
                            }
                            if (mIndexInputEdit != null) {
                                mIndexInputEdit.setText(String.valueOf(mIndexId));
                            }
                        }
                    });
                }
                mIndexPlusPlus = (TextView) mBitmapPanel.findViewById(R.id.turn_right);
                if (mIndexPlusPlus != null) {
                    mIndexPlusPlus.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // Steps right with wraparound: with 5 bitmaps, index 4 goes back to 0.
                            if (mIndexId + 1 < JarEnv.refBitmapSize()) {
                                mIndexId++;
                            } else {
                                mIndexId = 0;
                            }
                            if (mIndexInputEdit != null) {
                                mIndexInputEdit.setText(String.valueOf(mIndexId));
                            }
                        }
                    });
                }
                mBitmapDetailInfo = (TextView) mBitmapPanel.findViewById(R.id.bitmap_detail_info);
                mBitmapDetailImage = (ImageView) mBitmapPanel.findViewById(R.id.bitmap_detail_image);
            }
        }
    }

    /**
     * Adds the bitmap panel only when it is not already attached, because WindowManager rejects a
     * view that is already added. It then clears the previous index, text and image.
     */
    final void showBmpHelperView() {
        if (!mBmpHelperViewAdded) {
            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = getWindowParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = 40;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Reuses the shared params, so any position left there by a drag is overwritten with
            // 0,0.
            windowManager.addView(mBitmapPanel, layoutParams);
            mBmpHelperViewAdded = true;
            mIndexId = 0;
            if (mIndexInputEdit != null) {
                mIndexInputEdit.setText(String.valueOf(mIndexId));
            }
            if (mBitmapDetailInfo != null) {
                mBitmapDetailInfo.setText("");
            }
            if (mBitmapDetailImage != null) {
                mBitmapDetailImage.setImageBitmap(null);
            }
        }
    }

    /**
     * Detaches the panel and drops the shown bitmap, so the image view no longer holds a reference
     * to it.
     */
    final void hideBmpHelperView() {
        if (mBmpHelperViewAdded) {
            ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(mBitmapPanel);
            mBmpHelperViewAdded = false;
            if (mBitmapDetailImage != null) {
                mBitmapDetailImage.setImageBitmap(null);
            }
        }
    }

    private boolean mLightColor = true;
    private boolean mFloatingSwitcherOn = false;
    private boolean mBmpHelperViewAdded = false;

    /**
     * Creates the stack text view once, using the null check as the guard; showActivityStackInfo
     * adds it to and removes it from the window.
     */
    public void createActivityStackView() {
        if (mActivityStackTxtView == null) {
            mActivityStackTxtView = new TextView(getApplicationContext());
            mActivityStackTxtView.setTextSize(12);
            mActivityStackTxtView.setTextColor(Color.BLUE);

            mActivityStackTxtView.setOnTouchListener(new View.OnTouchListener() {
                // Per-listener state: the press start time for tap detection, and the cached top
                // of the visible frame.
                private long mTouchDownTick = 0;
                private int mFrameTop = 0;

                // Returns the top of the root view's visible display frame, or 0 when there is no
                // view.
                private int getStatusBarHeight(View view) {
                    int result = 0;
                    if (view != null) {
                        View rootView = view.getRootView();
                        if (rootView != null) {
                            Rect rect = new Rect();
                            rootView.getWindowVisibleDisplayFrame(rect);
                            return rect.top;
                        }
                    }
                    return result;
                }

                public boolean onTouch(View view, MotionEvent event) {
                    boolean ret = false;

                    // A down followed by an up within 500 ms counts as a tap and switches the text
                    // colors; longer presses only drag.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                        mTouchDownTick = System.currentTimeMillis();
                    } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        if (System.currentTimeMillis() - mTouchDownTick < 500) {
                            switchFloatingTextColor();
                        }
                        mTouchDownTick = 0;
                    } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                        WindowManager.LayoutParams wmParams = getWindowParams();
                        // Centers the view under the finger and keeps it on screen. Example: width
                        // 200 gives centralX 100. A rawX of 50 gives -50, clamped to 0; on a 1080
                        // px screen, rawX 1050 gives 950, and 950 + 200 > 1080 clamps it to 880.
                        int centralX = mActivityStackTxtView.getWidth() / 2;
                        int centralY = mActivityStackTxtView.getHeight() / 2;
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        x = x - centralX;
                        y = y - centralY;
                        if (x < 0) {
                            x = 0;
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        if (x + centralX * 2 > JarEnv.sScreenWidth) {
                            x = (int) JarEnv.sScreenWidth - centralX * 2;
                        }
                        if (y + centralY * 2 > JarEnv.sScreenHeight) {
                            y = (int) JarEnv.sScreenHeight - centralY * 2;
                        }
                        // Measured on the first move and cached; a measured 0 keeps it at 0, so it
                        // is measured again on each move.
                        if (mFrameTop == 0) {
                            mFrameTop = getStatusBarHeight(view);
                        }
                        // Raw coordinates count from the screen top, so the frame top is
                        // subtracted before the value is used as the window's y.
                        y = y - mFrameTop;
                        wmParams.x = x;
                        wmParams.y = y;
                        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        windowManager.updateViewLayout(mActivityStackTxtView, wmParams);

                        ret = false;
                    }
                    return ret;
                }
            });

        }
    }

    /**
     * Builds the memory/refs panel once, guarded by mRefsViewFloating. It wires the drag, GC,
     * dump, mode, cache and bitmap buttons, starts the 3 s refresh loop and attaches the panel if
     * the switcher is already on.
     */
    public void createDebugFloatingView() {
        if (!mRefsViewFloating) {
            mRefsViewFloating = true;
            mRefsFloatingView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.floating_view_layout, null);
            if (mRefsFloatingView != null) {
                // drag the floating window, a short tap switches the text color
                mRefsFloatingView.setOnTouchListener(new View.OnTouchListener() {
                    private long mTouchDownTick = 0;
                    private int mFrameTop = 0;

                    private int getStatusBarHeight(View view) {
                        int result = 0;
                        if (view != null) {
                            View rootView = view.getRootView();
                            if (rootView != null) {
                                Rect rect = new Rect();
                                rootView.getWindowVisibleDisplayFrame(rect);
                                return rect.top;
                            }
                        }
                        return result;
                    }

                    public boolean onTouch(View view, MotionEvent event) {
                        boolean ret = false;

                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                            mTouchDownTick = System.currentTimeMillis();
                        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            if (System.currentTimeMillis() - mTouchDownTick < 500) {
                                switchFloatingTextColor();
                            }
                            mTouchDownTick = 0;
                        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                            WindowManager.LayoutParams wmParams = getWindowParams();
                            // Same centering and clamping as the stack view's drag handler, but
                            // using this panel's size.
                            int centralX = mRefsFloatingView.getWidth() / 2;
                            int centralY = mRefsFloatingView.getHeight() / 2;
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            x = x - centralX;
                            y = y - centralY;
                            if (x < 0) {
                                x = 0;
                            }
                            if (y < 0) {
                                y = 0;
                            }
                            if (x + centralX * 2 > JarEnv.sScreenWidth) {
                                x = (int) JarEnv.sScreenWidth - centralX * 2;
                            }
                            if (y + centralY * 2 > JarEnv.sScreenHeight) {
                                y = (int) JarEnv.sScreenHeight - centralY * 2;
                            }
                            if (mFrameTop == 0) {
                                mFrameTop = getStatusBarHeight(view);
                            }
                            y = y - mFrameTop;
                            wmParams.x = x;
                            wmParams.y = y;
                            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                            windowManager.updateViewLayout(mRefsFloatingView, wmParams);

                            ret = false;
                        }
                        return ret;
                    }
                });
                mFloatingTxtView = (TextView) mRefsFloatingView.findViewById(R.id.floatingview_activity_list);
                mGCButton = (TextView) mRefsFloatingView.findViewById(R.id.floatingview_gc_btn);
                if (mGCButton != null) {
                    mGCButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Refreshes right after the GC request so the panel shows memory
                            // figures taken after collection.
                            System.gc();
                            Toast.makeText(JarEnv.sApplicationContext, "System GC invoked", Toast.LENGTH_SHORT).show();
                            updateDebugViewInfo();
                        }
                    });
                }
                mDumpButton = (TextView) mRefsFloatingView.findViewById(R.id.floatingview_dump_btn);
                if (mDumpButton != null) {
                    mDumpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QCrashHandler.dumpHprof();
                            Toast.makeText(JarEnv.sApplicationContext, "Dump hprof file completed", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                mFuncButton = (TextView) mRefsFloatingView.findViewById(R.id.floatingview_func_btn);
                if (mFuncButton != null) {
                    mFuncButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cycles the mode and relabels the button; the bitmap sub-toolbar is
                            // visible only in bitmap mode.
                            mDebugOnWhich = (mDebugOnWhich + 1) % DEBUG_MODE_COUNT;
                            mFuncButton.setText(mDebugOnNames[mDebugOnWhich]);
                            if (mDebugOnWhich == DEBUG_ON_ACTIVITY) {
                                if (mSubBmpToolBar != null) {
                                    mSubBmpToolBar.setVisibility(View.GONE);
                                }
                            } else if (mDebugOnWhich == DEBUG_ON_BITMAPS) {
                                if (mSubBmpToolBar != null) {
                                    mSubBmpToolBar.setVisibility(View.VISIBLE);
                                }
                            }
                            updateDebugViewInfo();
                        }
                    });
                }
                mToolsHeader = (TextView) mRefsFloatingView.findViewById(R.id.debug_tools_header);
                mSubBmpToolBar = (LinearLayout) mRefsFloatingView.findViewById(R.id.floatingview_bmp_sub_toolbar);
                mCleanMemCacheBtn = (TextView) mRefsFloatingView.findViewById(R.id.floatingview_clean_mem_cache);
                if (mCleanMemCacheBtn != null) {
                    mCleanMemCacheBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears the memory tier of both image caches, so bitmaps they held
                            // can be collected.
                            ImageCache.shared().clearMemoryCache();
                            OBImageCache.shared().clearMemoryCache();
                            Toast.makeText(JarEnv.sApplicationContext, "memory cache clear", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                mShowBmpDetailBtn = (TextView) mRefsFloatingView.findViewById(R.id.floatingview_show_bmp_detail);
                if (mShowBmpDetailBtn != null) {
                    mShowBmpDetailBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showBmpHelperView();
                        }
                    });
                }
            }

            // new Handler() binds to the calling thread's looper, which is the main thread when
            // called from onCreate.
            if (mDebugHandler == null) mDebugHandler = new Handler();
            // Starts the refresh loop; RefreshRunnable re-posts itself every
            // KDebugRefreshInterval.
            mDebugHandler.postDelayed(mDebugRunnable, KDebugRefreshInterval);

            if (mFloatingSwitcherOn) {
                showRefsFloatingView();
            }
        }
    }

    /**
     * Flips all panel texts between white and black, so a tap can make them readable over a light
     * or a dark screen.
     */
    public void switchFloatingTextColor() {
        mLightColor = !mLightColor;
        if (mLightColor) {
            if (mToolsHeader != null) {
                mToolsHeader.setTextColor(Color.WHITE);
            }
            if (mFloatingTxtView != null) {
                mFloatingTxtView.setTextColor(Color.WHITE);
            }
            if (mDumpButton != null) {
                mDumpButton.setTextColor(Color.WHITE);
            }
            if (mGCButton != null) {
                mGCButton.setTextColor(Color.WHITE);
            }
            if (mFuncButton != null) {
                mFuncButton.setTextColor(Color.WHITE);
            }
            if(mCleanMemCacheBtn!=null){
                mCleanMemCacheBtn.setTextColor(Color.WHITE);
            }
            if(mShowBmpDetailBtn!=null){
                mShowBmpDetailBtn.setTextColor(Color.WHITE);
            }
        } else {
            if (mToolsHeader != null) {
                mToolsHeader.setTextColor(Color.BLACK);
            }
            if (mFloatingTxtView != null) {
                mFloatingTxtView.setTextColor(Color.BLACK);
            }
            if (mDumpButton != null) {
                mDumpButton.setTextColor(Color.BLACK);
            }
            if (mGCButton != null) {
                mGCButton.setTextColor(Color.BLACK);
            }
            if (mFuncButton != null) {
                mFuncButton.setTextColor(Color.BLACK);
            }
            if(mCleanMemCacheBtn!=null){
                mCleanMemCacheBtn.setTextColor(Color.BLACK);
            }
            if(mShowBmpDetailBtn!=null){
                mShowBmpDetailBtn.setTextColor(Color.BLACK);
            }
        }
    }

    final void updateDebugViewInfo() {
        if (mDebugOnWhich == DEBUG_ON_ACTIVITY) {
            // Memory info always comes first; the second part is the activity refs or the bitmap
            // refs, depending on mDebugOnWhich.
            mFloatingTxtView.setText(JarEnv.getEnvMemoryInfo() + "\n" + JarEnv.refreshAndGetActivityRefs());
        } else {
            mFloatingTxtView.setText(JarEnv.getEnvMemoryInfo() + "\n" + JarEnv.refreshAndGetBitmapRefs(true));
        }
    }

    /**
     * Refreshes the panel text and re-posts itself every 3 s while mDebugHandler exists, whether
     * or not the panel is attached.
     */
    public class RefreshRunnable implements Runnable {
        public void run() {
            updateDebugViewInfo();
            if (mDebugHandler != null) {
                mDebugHandler.postDelayed(mDebugRunnable, KDebugRefreshInterval);
            }
        }
    }

    private RefreshRunnable mDebugRunnable = new RefreshRunnable();

    private boolean mFloatingViewAdded = false;
    /**
     * debug information show on screen
     */

    private void showRefsFloatingView() {
        // Adds the panel only when the build flag and the runtime switcher are both on, the panel
        // exists and it is not yet attached; mFloatingViewAdded prevents a second addView.
        if (JarConfig.__floating_debug_view && mFloatingSwitcherOn
                && mRefsFloatingView != null && !mFloatingViewAdded) {
            WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = getWindowParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = 40;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowManager.addView(mRefsFloatingView, layoutParams);
            mFloatingViewAdded = true;
        }
    }

    private void hideRefsFloatingView() {
        // Removes the panel only if it was added, keeping mFloatingViewAdded in step with the
        // window state.
        if (JarConfig.__floating_debug_view
                && mRefsFloatingView != null && mFloatingViewAdded) {
            ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(mRefsFloatingView);
            mFloatingViewAdded = false;
        }
    }

    /**
     * Activity stack in push order, newest last. Local entries are tagged "(m)" and hold the
     * Activity; entries forwarded from the other process carry that process's tag and a null
     * activity.
     */
    private ArrayList<ActUnit> mAStack = new ArrayList<ActUnit>();
    private boolean mShowActivityStackInfo = false;
    public TextView mActivityStackTxtView = null;

    /**
     * One stack entry: an optional Activity reference, a process tag and the activity's simple
     * class name.
     */
    public static class ActUnit {
        public Activity activity = null;
        public String processName = null;
        public String activityName = null;
    }

    /**
     * Shows or hides the stack overlay and refreshes its text, only when the stack debug flag is
     * on.
     */
    public void showActivityStackTools(boolean show) {
        if (JarConfig.__debug_activity_stack_view) {
        	showActivityStackInfo(show);
        	updateActivityStackText();
        }
    }

    /**
     * In the default process, appends a local entry and refreshes the overlay; in the secondary
     * process, sends the tag and simple class name so onPushActivity appends them there.
     */
    public void putA(Activity activity) {
        if (mProcessName.equals("com.valtarix.moa")) {
            ActUnit u = new ActUnit();
            u.activity = activity;
            u.activityName = activity.getClass().getSimpleName();
            u.processName = "(m)";
            mAStack.add(u);
            updateActivityStackText();
        } else if (mProcessName.equals("com.valtarix.moa:webview")) {
            Intent intent = new Intent("com.tencent.foundation.framework.OBFoundationBroadcastReceiver.FUSH_ACTIVITY");
            intent.putExtra("pn", "(w)");
            intent.putExtra("an", activity.getClass().getSimpleName());
            sendBroadcast(intent, "com.tencent.portfolio.permission.BROADCAST_RECEIVER");
        }
    }

    /**
     * Searches from the top and removes the newest entry whose name equals the activity's simple
     * class name. Two instances of one class lose the later entry first, and an entry from either
     * process can match.
     */
    public void popA(Activity activity) {
        if (mProcessName.equals("com.valtarix.moa")) {
            final int sz = mAStack.size();
            for (int j = sz - 1; j >= 0; j--) {
                if (mAStack.get(j).activityName.equals(activity.getClass().getSimpleName())) {
                    mAStack.remove(j);
                    break;
                }
            }
            updateActivityStackText();
        } else if (mProcessName.equals("com.valtarix.moa:webview")) {
            Intent intent = new Intent("com.tencent.foundation.framework.OBFoundationBroadcastReceiver.POP_ACTIVITY");
            intent.putExtra("pn", "(w)");
            intent.putExtra("an", activity.getClass().getSimpleName());
            sendBroadcast(intent, "com.tencent.portfolio.permission.BROADCAST_RECEIVER");
        }
    }

    /**
     * Builds one line per entry, tag followed by name, oldest first. With withCrashReport, the
     * crash report string of an entry whose Activity is one of the two base types is added;
     * forwarded entries have no Activity and add nothing.
     */
    public String getActivityStackInfo(boolean withCrashReport) {
        StringBuilder txt = new StringBuilder(1024);
        final int sz = mAStack.size();
        for (int i = 0; i < sz; i++) {
            String processName = mAStack.get(i).processName;
            String activityName = mAStack.get(i).activityName;
            txt.append(processName);
            txt.append(activityName);
            if (withCrashReport && mAStack.get(i).activity != null) {
            	if(mAStack.get(i).activity instanceof OBBaseActivity) {
                    OBBaseActivity activity = (OBBaseActivity) mAStack.get(i).activity;
                    if (!TextUtils.isEmpty(activity.getCrashReportString())) {
                        txt.append(" debug:" + activity.getCrashReportString());
                    }
                }
            	else if(mAStack.get(i).activity instanceof OBBaseFragmentActivity) {
            		OBBaseFragmentActivity activity = (OBBaseFragmentActivity) mAStack.get(i).activity;
                    if (!TextUtils.isEmpty(activity.getCrashReportString())) {
                        txt.append(" debug:" + activity.getCrashReportString());
                    }
            	}
            }
            txt.append("\n");
        }
        return txt.toString();
    }

    public void updateActivityStackText() {
        if (JarConfig.__debug_activity_stack_view) {
            if (mActivityStackTxtView != null) {
                mActivityStackTxtView.setText(getActivityStackInfo(false));
            }
        }
    }

    /**
     * Looks only at local "(m)" entries, from the top down, and skips finishing ones; returns null
     * when the stack has no local entry.
     */
    public Activity peakLastValidActivity() {
        // 从栈顶开始返回第一个未结束的Activity
        Activity act = null;
        final int sz = mAStack.size();
        for (int j = sz - 1; j >= 0; j--) {
            String pname = mAStack.get(j).processName;
            if (pname.equals("(m)")) {
                act = mAStack.get(j).activity;
                if (act.isFinishing()) continue;
                break;
            }
        }
        return act;
    }

    /**
     * Acts only when the requested state differs from the current one, so repeated calls never add
     * or remove the view twice. The default process places the overlay top-left and the other
     * process top-right, so both can be seen at once.
     */
    private void showActivityStackInfo(boolean yes) {
        if (JarConfig.__debug_activity_stack_view) {
            if (mShowActivityStackInfo != yes) {
                mShowActivityStackInfo = yes;
                if (mActivityStackTxtView != null) {
                    if (mShowActivityStackInfo) {
                        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        WindowManager.LayoutParams layoutParams = getWindowParams();
                        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                        layoutParams.format = PixelFormat.RGBA_8888;
                        layoutParams.flags = 40;
                        if (mProcessName.equals("com.valtarix.moa")) {
                            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        } else {
                            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                        }
                        layoutParams.x = 0;
                        layoutParams.y = 0;
                        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        windowManager.addView(mActivityStackTxtView, layoutParams);
                    } else {
                        ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView(mActivityStackTxtView);
                    }
                }
            }
        }
    }

    /*****************************************Debug*****************************************/

    /*****************************************IFoundationBroadCast*****************************************/

    @Override
    public void onPreBroadcastFinishMe() {

    }

    /**
     * Empty implementations of the broadcast-finish hooks; subclasses can override them.
     */
    @Override
    public void onDoBroadcastFinishMe() {

    }

    /**
     * Records an activity pushed in the other process, keeping only its tag and name, since the
     * Activity object is not available across processes.
     */
    @Override
    public void onPushActivity(String processName, String activityName) {
        if (mProcessName.equals("com.valtarix.moa")) {
            ActUnit u = new ActUnit();
            u.activity = null;
            u.activityName = activityName;
            u.processName = processName;
            mAStack.add(u);
            updateActivityStackText();
        }
    }

    /**
     * Removes the newest entry with the given name, matched by name only, like popA; the process
     * tag is ignored.
     */
    @Override
    public void onPopActivity(String processName, String activityName) {
        if (mProcessName.equals("com.valtarix.moa")) {
            final int sz = mAStack.size();
            for (int j = sz - 1; j >= 0; j--) {
                if (mAStack.get(j).activityName.equals(activityName)) {
                    mAStack.remove(j);
                    break;
                }
            }
            updateActivityStackText();
        }
    }

    /**
     * Counterpart of reportInForeground for broadcasts from the secondary process, so activities
     * in both processes raise one counter and produce a single foreground notice.
     */
    @Override
    public void onActivityGoingFront() {
        if (mProcessName.equals("com.valtarix.moa")) {
            if (mAtom.incrementAndGet() == 1) {
                if (System.currentTimeMillis() - mLastGoingBackTime > mDelayTime)
                    mMainHandler.post(goingForegroundRunnable);
                mMainHandler.removeCallbacks(goingBackgroundRunnable);
                showRefsFloatingView();
                showActivityStackTools(true);
            }
        }
    }

    /**
     * Counterpart of reportInBackground for broadcasts from the secondary process; the delayed
     * background notice fires only once activities in both processes have all gone.
     */
    @Override
    public void onActivityGoingBack() {
        if (mProcessName.equals("com.valtarix.moa")) {
            if (mAtom.decrementAndGet() == 0) {
                mMainHandler.postDelayed(goingBackgroundRunnable, mDelayTime);
                mMainHandler.removeCallbacks(goingForegroundRunnable);
                mLastGoingBackTime = System.currentTimeMillis();
                hideRefsFloatingView();
                showActivityStackTools(false);
            }
        }
    }

    /*****************************************IFoundationBroadCast*****************************************/
}
