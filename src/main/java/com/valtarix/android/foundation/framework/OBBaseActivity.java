/*
 * Base activity that runs an optional Lua script for each lifecycle callback and keeps simple
 * state flags for other code to query. A script is looked up by this class's simple name plus the
 * callback name. It runs in a new Lua state, and its global main receives this activity and its
 * content root view. onCreate takes the script adapter from the application, registers this
 * activity with the application and starts a broadcast receiver that can finish the activity.
 * onDestroy undoes both registrations. The ...End hooks are never called here, so a subclass must
 * call one to run the script of that name.
 */
package com.valtarix.android.foundation.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.valtarix.android.foundation.JarEnv;
import com.valtarix.android.foundation.JarNotify;
import com.valtarix.android.foundation.utility.QLog;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public abstract class OBBaseActivity extends Activity implements IFoundationBroadCast {
	/**
	 * Supplies the script text. While it is null, every script call returns at its first check.
	 */
	private ILuaAdapter mLuaAdapter;
	/**
	 * Animation resource ids read from the launching intent's extras. They stay 0 when those
	 * extras are absent.
	 */
	public int mEnterAnimation = 0;
	public int mExitAnimation = 0;
	private String mClassName = getClass().getSimpleName();
	/**
	 * mIsForeground is true from onResume to onPause, mIsVisible from onStart to onStop, and
	 * mIsInLifeTime from the end of onCreate until onDestroy clears it.
	 */
	private boolean mIsForeground = false;
	private boolean mIsVisible = false;
	private boolean mIsInLifeTime = false;
	/**
	 * Key code of the last key pressed and not yet released. -1 means no key is held.
	 */
	private int mLastKeyDownCode = -1;
	/**
	 * Created with the instance. onDestroy unregisters it and sets it to null, so the null checks
	 * elsewhere skip it after that.
	 */
	private OBFoundationBroadcastReceiver mBroadcastReceiver = new OBFoundationBroadcastReceiver();
	// 统计的crash 信息
	private String mReportCrashString = "";
	
	// 设置lua的适配器
	protected void setLuaAdapter(ILuaAdapter luaAdapter) {
		mLuaAdapter = luaAdapter;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OBApplication application = (OBApplication) getApplication();
		// A subclass that calls setLuaAdapter before super.onCreate keeps its own adapter.
		// Otherwise the application's adapter is used.
		if (null != application && null == mLuaAdapter) {
			setLuaAdapter(application.getLuaAdapter());
		}
		
		if (null != mClassName && null != JarNotify.bossReportListener()) {
			JarNotify.bossReportListener().onReportEvent(mClassName + " onCreate");
		}
		// With no extras, getExtras returns null. The resulting exception is swallowed and both
		// animation ids stay 0.
		try {
			Bundle aBundle = getIntent().getExtras();
			mEnterAnimation = aBundle.getInt("activity_return_enterAnim", 0);
			mExitAnimation = aBundle.getInt("activity_return_exitAnim", 0);
		} catch (Exception e) {

		}
		mIsInLifeTime = true;
		JarEnv.refActivity(this);
		if (null != mBroadcastReceiver) {
			mBroadcastReceiver.setBroadCastFinishDelegate(this);
			IntentFilter aFilter = new IntentFilter();
			aFilter.addAction("com.tencent.foundation.framework.OBFoundationBroadcastReceiver.FINISH_ACTIVITY");
			// Accepts only the finish action, and only from senders that hold the given
			// permission. This activity is the receiver's delegate, and its onDoBroadcastFinishMe
			// calls finish().
			registerReceiver(mBroadcastReceiver, aFilter, "com.tencent.portfolio.permission.BROADCAST_RECEIVER", null);
		}
		// popA in onDestroy removes this entry again.
		application.putA(this);
	}
	
	protected void setOnBroadCastFinishMeNotifyOn(boolean value) {
		if (null != mBroadcastReceiver) {
			mBroadcastReceiver.setNotifyOn(value);
		}
	}
	
	protected void onCreateEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onCreateEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null != mClassName && null != JarNotify.bossReportListener()) {
			JarNotify.bossReportListener().onReportEvent(mClassName + " onNewIntent");
		}
		if (null != mClassName) {
			QLog.i(mClassName + " onNewIntent");
		}
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onNewIntent";
			lauchLuaScript(aPath);
		}
	}
	
	protected void onNewIntentEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onNewIntentEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (getApplication() instanceof OBApplication) {
			((OBApplication) getApplication()).reportInForeground();
		}
		
		if (null != mClassName) {
			QLog.i(mClassName + " onStart");
		}
		mIsVisible = true;
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onStart";
			lauchLuaScript(aPath);
		}
	}
	
	protected void onStartEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onStartEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (null != mClassName) {
			QLog.i(mClassName + " onRestart");
		}
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onRestart";
			lauchLuaScript(aPath);
		}
	}
	
	protected void onRestartEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onRestartEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	protected void onResume() {
		// 强制fontSize为正常模式
		try {
			// fontScale is set to 1.0 before super.onResume, so the system text-size setting does
			// not scale this screen's text. If this fails, the error is printed and the resume
			// continues.
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			conf.fontScale = 1.0f; 
			res.updateConfiguration(conf, res.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onResume();
		if (null != mClassName && null != JarNotify.bossReportListener()) {
			JarNotify.bossReportListener().onReportEvent(mClassName + " onResume");
		}
		
		if (null != JarNotify.bossReportListener()) {
			JarNotify.bossReportListener().onResume(this);
		}
		
		mIsForeground = true;
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onResume";
			lauchLuaScript(aPath);
		}
	}
	
	protected void onResumeEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onResumeEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (null != mClassName) {
			QLog.i(mClassName + " onPause");
		}
		mIsForeground = false;
		if (null != JarNotify.bossReportListener()) {
			JarNotify.bossReportListener().onPause(this);
		}
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onPause";
			lauchLuaScript(aPath);
		}
	}
	
	protected void onPauseEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onPauseEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (getApplication() instanceof OBApplication) {
			((OBApplication) getApplication()).reportInBackground();
		}
		if (null != mClassName) {
			QLog.i(mClassName + " onStop");
		}
		mIsVisible = false;
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onStop";
			lauchLuaScript(aPath);
		}
	}
	
	protected void onStopEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onStopEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (null != mClassName) {
			QLog.i(mClassName + " onDestroy");
		}
		((OBApplication) getApplication()).popA(this);
		super.onDestroy();
		mIsInLifeTime = false;
		JarEnv.updateMemPeak();
		// This script runs after super.onDestroy and after mIsInLifeTime is cleared, so a script
		// that calls isInLifeTime sees false.
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onDestroy";
			lauchLuaScript(aPath);
		}
		if (null != mBroadcastReceiver) {
			// Unregistering happens once, and the field is set to null so nothing touches the
			// released receiver afterwards.
			unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}
	
	protected void onDestroyEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onDestroyEnd";
			lauchLuaScript(aPath);
		}
		// With the adapter cleared, every later script call returns at once.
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
		try {
			mLastKeyDownCode = keyCode;
			// Any exception from the base handler is swallowed and reported as unhandled (false).
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			return false;
		}
	}
	
	public int lastKeyDownCode() {
		return mLastKeyDownCode;
	}
	
	/**
	 * Returns true only when keyCode matches the key still held down. For example, after
	 * onKeyDown(4), isValidKeyUp(4) stays true until onKeyUp resets the code to -1.
	 */
	public boolean isValidKeyUp(int keyCode) {
		if (mLastKeyDownCode == keyCode) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			boolean value = super.onKeyUp(keyCode, event);
			// The code is reset only after the base handler returns, so code reached from
			// super.onKeyUp can still match the key with isValidKeyUp.
			mLastKeyDownCode = -1;
			return value;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Resolves the script for path and runs it. Nothing happens without an adapter, with an empty
	 * path, or when neither lookup returns text.
	 */
	private void lauchLuaScript(String path) {
		if (mLuaAdapter == null || TextUtils.isEmpty(path)) {
			return;
		}
		// 先读取应用版本下的脚本
		String appVersion = ((OBApplication) getApplication()).getAppVersion();
		String luaScript = null;
		if (!TextUtils.isEmpty(appVersion)) {
			// The version-specific script is tried first. With version "5.0", path P is looked up
			// as "/5.0" + P, and an empty result falls back to P itself.
			luaScript = mLuaAdapter.getLuaScript("/" + appVersion + path);
		}
		if (TextUtils.isEmpty(luaScript)) {
			// 应用版本下的脚本不存在，读取基础路径的脚本
			luaScript = mLuaAdapter.getLuaScript(path);
		}
		if (TextUtils.isEmpty(luaScript)) {
			return;
		}
		
		try {
			ViewGroup rootView = (ViewGroup) this.findViewById(android.R.id.content);
			// The first child of the content frame is the layout set with setContentView. When
			// there is none, it is null and the script is skipped.
			rootView = (ViewGroup) rootView.getChildAt(0);

			if (this != null && null != rootView) {
				// Each call gets a new Lua state, so no Lua globals carry over from one callback
				// to the next.
				LuaState aLuaState = LuaStateFactory.newLuaState();
				try {
					aLuaState.LdoString(luaScript);
					// The script must define a global main. It is called with (activity,
					// rootView), and any results are discarded.
					aLuaState.getField(LuaState.LUA_GLOBALSINDEX, "main");
					aLuaState.pushJavaObject(this);
					aLuaState.pushJavaObject(rootView);
					aLuaState.call(2, 0);
				} finally {
					// Closing in finally releases the native state even when the script throws.
					aLuaState.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A fixed key/value pair is written before the base class saves its state, so the saved
		// bundle is never empty.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

	
	@Override
	public void onPreBroadcastFinishMe() {}

	@Override
	public void onDoBroadcastFinishMe() {
		finish();
	}

	@Override
	public void onPushActivity(String activityId, String description) {}

	@Override
	public void onPopActivity(String activityId, String description) {}

	@Override
	public void onActivityGoingFront() {}

	@Override
	public void onActivityGoingBack() {}
}
