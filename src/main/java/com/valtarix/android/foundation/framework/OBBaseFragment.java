/*
 * Fragment that runs an optional Lua script for each lifecycle callback, in the same way as the
 * base activity. The scripts' main function receives the host activity and this fragment's own
 * inflated root view. The root view is set only by the four-argument onCreateView overload. Until
 * that overload has run, scripts are looked up but not executed. Appear and disappear hooks fire
 * in onResume and onPause, but only while the appear flag set through setAppearFlag is true. As in
 * the activity, the ...End hooks are never called here, so subclasses must call them.
 */
package com.valtarix.android.foundation.framework;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.android.foundation.utility.QLog;

import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public class OBBaseFragment extends Fragment {
	private ILuaAdapter mLuaAdapter;
	private String mFragmentName = "";
	private String mClassName = getClass().getSimpleName();
	/**
	 * Written only through setAppearFlag. It decides whether onResume fires onAppear and whether
	 * onPause fires onDisappear.
	 */
	private boolean mIsAppear = false;
	private boolean mIsInLifeTime = false;
	private boolean mIsAttached = false;
	/**
	 * The view inflated by the four-argument onCreateView. It is never cleared, so scripts for
	 * onDestroyView, onDestroy and onDetach still receive this view.
	 */
	private View mRootView;
	
	public void setLuaAdapter(ILuaAdapter luaAdapter) {
		mLuaAdapter = luaAdapter;
	}
	
	public void setFragmentName(String name) {
		mFragmentName = name;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mIsAttached = true;
		// An adapter set before the fragment is attached is kept. Otherwise the application's
		// adapter is used.
		if (null != activity && null == mLuaAdapter) {
			OBApplication application = (OBApplication) activity.getApplication();
			if (null != application) {
				setLuaAdapter(application.getLuaAdapter());
			}
		}
	}
	
	public void onAttachEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onAttatchEnd";
			lauchLuaScript(aPath);
		}
		mIsAttached = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets options-menu callbacks reach this fragment.
		setHasOptionsMenu(true);
		mIsInLifeTime = true;
	}
	
	public void onCreateEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onCreateEnd";
			lauchLuaScript(aPath);
		}
	}
	
	/**
	 * Not an override of Fragment.onCreateView, because the signature differs. A subclass calls it
	 * from its own onCreateView with a layout id. The assert only checks its condition when Java
	 * assertions are enabled.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, int layoutid, Bundle savedInstanceState) {
		assert(inflater != null && container != null && layoutid > 0);
		// attachToRoot is false, so container only supplies the layout parameters. Returning the
		// view lets the fragment manager add it.
		mRootView = inflater.inflate(layoutid, container, false);
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onCreateView";
			// The script runs after mRootView is stored, so it receives the newly inflated view.
			lauchLuaScript(aPath);
		}
		return mRootView;
	}
	
	public void onCreateViewEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onCreateViewEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onActivityCreatedEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onActivityCreatedEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (null != mClassName) {
			QLog.i(mClassName + " onStart");
		}
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onStart";
			lauchLuaScript(aPath);
		}
	}
	
	public void onStartEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onStartEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	public void onResume() {
		// 强制fontSize为正常模式
		try {
			// fontScale is set to 1.0 before super.onResume, so the system text-size setting does
			// not scale this fragment's text. A failure is printed and ignored.
			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			conf.fontScale = 1.0f; 
			res.updateConfiguration(conf, res.getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onResume();
		if (null != mClassName) {
			QLog.i(mClassName + " onResume");
		}
		// onAppear runs after the base resume, and onPause calls onDisappear before the base
		// pause, so each appear falls inside the resumed period.
		if (mIsAppear) {
			onAppear();
		}
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onResume";
			lauchLuaScript(aPath);
		}
	}
	
	public void onResumeEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onResumeEnd";
			lauchLuaScript(aPath);
		}
	}
	
	public void onAppear() {
		QLog.d("Dana: onAppear");
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onAppear";
			lauchLuaScript(aPath);
		}
	}
	
	public void onAppearEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onAppearEnd";
			lauchLuaScript(aPath);
		}
	}
	
	public void onDisappear() {
		QLog.d("Dana: onDisappear");
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onDisappear";
			lauchLuaScript(aPath);
		}
	}
	
	public void onDisappearEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onDisappearEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	public void onPause() {
		if (mIsAppear) {
			onDisappear();
		}
		super.onPause();
		if (null != mClassName) {
			QLog.i(mClassName + " onPause");
		}
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onPause";
			lauchLuaScript(aPath);
		}
	}
	
	public void onPauseEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onPauseEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (null != mClassName) {
			QLog.i(mClassName + " onStop");
		}
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onStop";
			lauchLuaScript(aPath);
		}
	}
	
	public void onStopEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onStopEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onDestroyView";
			lauchLuaScript(aPath);
		}
	}
	
	public void onDestroyViewEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onDestroyViewEnd";
			lauchLuaScript(aPath);
		}
	}
	
	@Override
	public void onDestroy() {
		if (null != mClassName) {
			QLog.i(mClassName + " onDestroy");
		}
		// Unlike the activity, this script runs before super.onDestroy, while isInLifeTime still
		// returns true.
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onDestroy";
			lauchLuaScript(aPath);
		}
		super.onDestroy();
		mIsInLifeTime = false;
	}
	
	public void onDestroyEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onDestroyEnd";
			lauchLuaScript(aPath);
		}
		// With the adapter cleared, every later script call, including onDetach, returns at once.
		mLuaAdapter = null;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onDetach";
			lauchLuaScript(aPath);
		}
	}
	
	public void onDetachEnd() {
		if (!TextUtils.isEmpty(mClassName)) {
			// lua层可以直接操作Activity，不通过句柄
			String aPath = "/QQStock/" + mClassName +"/onDetachEnd";
			lauchLuaScript(aPath);
		}
	}


	public void setAppearFlag(boolean flag) {
		mIsAppear = flag;
	}
	
	public boolean isAppear() {
		return mIsAppear;
	}
	
	public boolean isInLifeTime() {
		return mIsInLifeTime;
	}
	
	public boolean isAttached() {
		return mIsAttached;
	}
	
	/**
	 * Needs an adapter, a non-empty path and an attached activity. The lookup tries "/" +
	 * appVersion + path first and falls back to path alone.
	 */
	private void lauchLuaScript(String path) {
		Activity activity = getActivity();
		if (mLuaAdapter == null || TextUtils.isEmpty(path) || null == activity) {
			return;
		}
		String appVersion = ((OBApplication) activity.getApplication()).getAppVersion();
		// 先读取应用版本下的脚本
		String luaScript = null;
		if (!TextUtils.isEmpty(appVersion)) {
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
			FragmentActivity aActivity = getActivity();
			ViewGroup rootView = (ViewGroup) mRootView;

			// The script runs only when both the host activity and mRootView exist. main receives
			// (hostActivity, mRootView), not the activity's content view.
			if (null != aActivity && null != rootView) {
				LuaState aLuaState = LuaStateFactory.newLuaState();
				try {
					aLuaState.LdoString(luaScript);
					aLuaState.getField(LuaState.LUA_GLOBALSINDEX, "main");
					aLuaState.pushJavaObject(aActivity);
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
}
