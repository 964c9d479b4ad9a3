/*
 * Runs Lua hook scripts at each step of an activity's lifecycle, tracks whether the activity is
 * alive, visible and in the foreground, and closes itself when a permission-protected finish
 * broadcast arrives. Every lifecycle override logs or reports the step and then calls
 * lauchLuaScript with a path made of a fixed prefix, the runtime class's simple name and the step
 * name. The matching *End methods run a second script, but only when a subclass calls them. The
 * Lua adapter comes from the application in onCreate unless one was set earlier. onCreate
 * registers the activity with the application and the broadcast receiver, and onDestroy undoes
 * both.
 */
package com.valtarix.android.foundation.framework;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.valtarix.android.foundation.JarEnv;
import com.valtarix.android.foundation.JarNotify;
import com.valtarix.android.foundation.utility.QLog;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public abstract class OBBaseFragmentActivity extends FragmentActivity implements IFoundationBroadCast {

    /**
     * Taken from the runtime subclass, so each subclass gets its own script folder. An anonymous
     * subclass has an empty simple name, so its scripts are skipped, while the null checks still
     * let it log.
     */
    private String mClassName = getClass().getSimpleName();

    /**
     * Animation resource ids read from the launching intent's extras. Both stay 0 when the extras
     * or the keys are missing.
     */
    public int mEnterAnimation = 0;
    public int mExitAnimation = 0;
    /**
     * KeyDown事件
     */
    private int mLastKeyDownCode;
    /***
     * 是否在前台标记
     */
    private boolean mIsForeground = false;
    /***
     * 界面是否可见
     */
    private boolean mIsVisible = false;
    /***
     * 是否在生命周期
     */
    private boolean mIsInLifeTime = false;

    /**
     * Created with the activity, registered in onCreate, then unregistered and nulled in
     * onDestroy.
     */
    private OBFoundationBroadcastReceiver mBroadcastReceiver = new OBFoundationBroadcastReceiver();

    /**
     * Supplies script text by path. While it is null, lauchLuaScript does nothing.
     */
    private ILuaAdapter mLuaAdapter;
    /** 用于在Crash的时候上报，窗口标识符 */
    private String mReportCrashString = "";

    /**
     * An adapter set before super.onCreate runs is kept, because onCreate only falls back to the
     * application's adapter when this field is still null.
     */
    protected void setLuaAdapter(ILuaAdapter adapter) {
        mLuaAdapter = adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application must be an OBApplication, since this cast and the putA call below depend
        // on it.
        OBApplication app = (OBApplication) getApplication();

        if (app != null) {
            if (mLuaAdapter == null) {
                ILuaAdapter luaAdapter = app.getLuaAdapter();
                setLuaAdapter(luaAdapter);
            }
        }

        if (mClassName != null) {
            if (JarNotify.bossReportListener() != null) {
                JarNotify.bossReportListener().onReportEvent(mClassName + " onCreate");
            }
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {// 直接进入页面时,extras有可能为空
            try {
                // Bundle.getInt returns 0 for a missing key, so only one of the two animations may
                // end up set.
                mEnterAnimation = extras.getInt("activity_return_enterAnim");
                mExitAnimation = extras.getInt("activity_return_exitAnim");
            } catch (Exception e) {

            }
        }

        // Set before the onCreate script runs, so a script that queries isInLifeTime already sees
        // true.
        mIsInLifeTime = true;
        JarEnv.refActivity(this);

        if (!TextUtils.isEmpty(mClassName)) {
            // Runs only if a content view already exists, because lauchLuaScript needs the first
            // child of the content frame. A subclass that calls setContentView after
            // super.onCreate gets no onCreate script.
            lauchLuaScript("/QQStock/" + mClassName + "/onCreate");
        }

        if (mBroadcastReceiver != null) {
            // The receiver calls back into this activity, and onDoBroadcastFinishMe then finishes
            // it.
            mBroadcastReceiver.setBroadCastFinishDelegate(this);

            // Register for the close-me broadcast; only senders holding the permission are accepted.
            IntentFilter filter = new IntentFilter();
            filter.addAction(OBFoundationBroadcastReceiver.ACTION_FINISH_ACTIVITY);
            registerReceiver(mBroadcastReceiver, filter, OBFoundationBroadcastReceiver.PERMISSION, null);
        }

        // Paired with popA in onDestroy.
        app.putA(this);
    }

    /***
     * 是否广播BROADCAST_RECEIVER接受者给完消息后才关闭自己。
     * 
     * @param enabled
     */
    protected void setOnBroadCastFinishMeNotifyOn(boolean enabled) {
        // When false, the receiver ignores the finish broadcast and this activity stays open.
        // After onDestroy the receiver is null and this call does nothing.
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.setNotifyOn(enabled);
        }
    }

    /**
     * Not called by this class. A subclass calls it at the end of its own onCreate to run the
     * "onCreateEnd" script, and the other *End methods follow the same pattern.
     */
    protected void onCreateEnd() {
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onCreateEnd");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mClassName != null) {
            if (JarNotify.bossReportListener() != null) {
                JarNotify.bossReportListener().onReportEvent(mClassName + " onNewIntent");
            }
        }
        if (mClassName != null) {
            QLog.i(mClassName + " onNewIntent");
        }
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onNewIntent");
        }
    }

    protected void onNewIntentEnd() {
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onNewIntentEnd");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportInBackground in onStop. Unlike onCreate, both calls check the
        // application type first.
        if (getApplication() instanceof OBApplication) {
            ((OBApplication) getApplication()).reportInForeground();
        }
        if (mClassName != null) {
            QLog.i(mClassName + " onStart");
        }
        // True from onStart until onStop.
        mIsVisible = true;
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onStart");
        }
    }

    protected void onStartEnd() {
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onStartEnd");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mClassName != null) {
            QLog.i(mClassName + " onRestart");
        }
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onRestart");
        }
    }

    protected void onRestartEnd() {
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onRestartEnd");
        }
    }

    @Override
    protected void onResume() {
        try {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            // Fixes font scale at 1 before super.onResume, so layouts ignore the system font-size
            // setting. A failure is printed and the resume continues.
            configuration.fontScale = 1f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
        if (mClassName != null) {
            if (JarNotify.bossReportListener() != null) {
                JarNotify.bossReportListener().onReportEvent(mClassName + " onResume");
            }
            QLog.i(mClassName + " onResume");
        }
        // True only between onResume and onPause.
        mIsForeground = true;

        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onResume");
        }
    }

    protected void onResumeEnd() {
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onResumeEnd");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mClassName != null) {
            QLog.i(mClassName + " onPause");
        }
        mIsForeground = false;
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onPause");
        }
    }

    protected void onPauseEnd() {
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onPauseEnd");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (getApplication() instanceof OBApplication) {
            ((OBApplication) getApplication()).reportInBackground();
        }
        if (mClassName != null) {
            QLog.i(mClassName + " onStop");
        }
        mIsVisible = false;
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onStop");
        }
    }

    protected void onStopEnd() {
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onStopEnd");
        }
    }

    @Override
    protected void onDestroy() {
        if (mClassName != null) {
            QLog.i(mClassName + " onDestroy");
        }
        ((OBApplication) getApplication()).popA(this);
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onDestroy");
        }
        super.onDestroy();
        mIsInLifeTime = false;
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            // Nulled so that later calls that touch the receiver skip it.
            mBroadcastReceiver = null;
        }
    }

    protected void onDestroyEnd() {
        if (!TextUtils.isEmpty(mClassName)) {
            lauchLuaScript("/QQStock/" + mClassName + "/onDestroyEnd");
        }
        // Clearing the adapter turns off every later lauchLuaScript call, so this must come after
        // the last hook the subclass wants to run.
        mLuaAdapter = null;
    }

    public void setCrashReportString(String reportString) {
        mReportCrashString = reportString;
    }

    public String getCrashReportString() {
        return mReportCrashString;
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public boolean isInLifeTime() {
        return mIsInLifeTime;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean shouldHandled = false;
        try {
            // Recorded before super runs, so the code is stored even if super throws. In that case
            // the exception is swallowed and false is returned.
            mLastKeyDownCode = keyCode;
            shouldHandled = super.onKeyDown(keyCode, event);
        } catch (Exception e) {

        }
        return shouldHandled;
    }

    public int lastKeyDownCode() {
        return mLastKeyDownCode;
    }

    public boolean isValidKeyUp(int keyCode) {
        // Example: a BACK key down followed by isValidKeyUp(BACK) gives true. Once super.onKeyUp
        // returns normally the stored code is -1, so a match is only possible before that point.
        return mLastKeyDownCode == keyCode;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean shouldHandled = false;
        try {
            shouldHandled = super.onKeyUp(keyCode, event);
            mLastKeyDownCode = -1;
        } catch (Exception e) {

        }
        return shouldHandled;
    }

    /**
     * Looks up the script text through the adapter and runs it with this activity and its root
     * view as arguments. A missing adapter, an empty path or no script text does nothing.
     */
    private void lauchLuaScript(String luaFilePath) {
        if (mLuaAdapter != null && !TextUtils.isEmpty(luaFilePath)) {
            final OBApplication application = (OBApplication) getApplication();
            String luaVersion = application.getAppVersion();
            String resultLuaScript = null;
            // A version-specific script takes precedence over the generic one
            if (!TextUtils.isEmpty(luaVersion)) {
                // Example: app version "5.0" and path "/P/Main/onStart" first try
                // "/5.0/P/Main/onStart". If that returns nothing, the plain path is used.
                String versionFile = "/" + luaVersion + luaFilePath;
                resultLuaScript = mLuaAdapter.getLuaScript(versionFile);
            }
            if (TextUtils.isEmpty(resultLuaScript)) {
                resultLuaScript = mLuaAdapter.getLuaScript(luaFilePath);
            }
            if (!TextUtils.isEmpty(resultLuaScript)) {
                try {
                    // The first child of android.R.id.content is the layout set by setContentView.
                    // ViewGroup.getChildAt returns null when there is no child, which skips the
                    // script.
                    ViewGroup selfRootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content))
                            .getChildAt(0);
                    if (this != null && selfRootView != null) {
                        // Each call gets a fresh Lua state, which is closed in finally. The script
                        // must define a global "main" that takes the activity and the root view;
                        // call(2, 0) passes those two and discards any results. Exceptions are
                        // printed, not thrown.
                        LuaState luaState = LuaStateFactory.newLuaState();
                        try {
                            luaState.LdoString(resultLuaScript);
                            luaState.getField(LuaState.LUA_GLOBALSINDEX, "main");
                            luaState.pushJavaObject(this);
                            luaState.pushJavaObject(selfRootView);
                            luaState.call(2, 0);
                        } finally {
                            luaState.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPreBroadcastFinishMe() {
    }

    @Override
    public void onDoBroadcastFinishMe() {
        // Called by the receiver right after the empty onPreBroadcastFinishMe hook.
        finish();
    }

    /**
     * Empty broadcast hooks for subclasses to override. The receiver calls them for the push, pop,
     * front and back actions.
     */
    @Override
    public void onPushActivity(String pageName, String activityName) {

    }

    @Override
    public void onPopActivity(String pageName, String activityName) {

    }

    @Override
    public void onActivityGoingFront() {

    }

    @Override
    public void onActivityGoingBack() {

    }
}
