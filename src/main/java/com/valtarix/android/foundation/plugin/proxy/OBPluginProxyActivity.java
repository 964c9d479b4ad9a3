/*
 * Stands in as the Android activity for a class loaded from a plugin jar. onCreate loads the jar
 * from "extra_dexpath" through OBPluginLoader and creates the class named by "extra_class". It
 * then passes the plugin its context before calling the plugin's own onCreate. The plugin's
 * resources, assets and class loader replace this activity's wherever they are present. Lifecycle
 * calls reach the plugin after the host's own on the way up and before them on the way down. Key
 * events reach the plugin first, and the host handles only those it does not consume.
 */
package com.valtarix.android.foundation.plugin.proxy;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valtarix.android.foundation.framework.OBBaseActivity;
import com.valtarix.android.foundation.plugin.IPluginInterface;
import com.valtarix.android.foundation.plugin.OBPluginContext;
import com.valtarix.android.foundation.plugin.OBPluginLayoutInflater;
import com.valtarix.android.foundation.plugin.OBPluginLoader;
import com.valtarix.android.foundation.utility.QLog;

/**
 * Hosts a plugin class: loads the jar named by "extra_dexpath", creates the class named by
 * "extra_class" (an IPluginInterface) and forwards this activity's lifecycle and keys to it. The
 * plugin's resources, assets and class loader stand in for this activity's, and its layouts are
 * inflated with them.
 */
public class OBPluginProxyActivity extends OBBaseActivity {
	private static final String TAG = "OBPluginProxyActivity";

	private OBPluginContext mPluginContext;
	private IPluginInterface mPlugin;
	private OBPluginLayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String className = getIntent().getStringExtra("extra_class");
		String dexPath = getIntent().getStringExtra("extra_dexpath");
		// Loaded before super.onCreate, so the overridden getters already answer with the plugin's
		// resources and class loader while the base activity sets itself up.
		try {
			mPluginContext = OBPluginLoader.getInstance(this).loadApk(dexPath);
			mPlugin = (IPluginInterface) mPluginContext.classLoader.loadClass(className).newInstance();
		} catch (Throwable e) {
			QLog.e(TAG, "load plugin failed: " + className + " " + e.toString());
			mPluginContext = null;
			mPlugin = null;
		}
		super.onCreate(savedInstanceState);
		if (mPlugin == null) {
			// Without a plugin the activity closes, but only after super.onCreate, which Android
			// requires to run.
			finish();
			return;
		}
		mInflater = new OBPluginLayoutInflater(this, mPluginContext.resources, mPluginContext.classLoader);
		// onLoadPlugin runs before onCreate, so the plugin has its context by the time it builds
		// its screen.
		mPlugin.onLoadPlugin(this, mPluginContext);
		mPlugin.onCreate(savedInstanceState);
	}

	/**
	 * layoutResID is an id of the plugin's resources.
	 */
	@Override
	public void setContentView(int layoutResID) {
		if (mInflater != null) {
			// The id is resolved against the plugin's resources, and the inflated view goes to the
			// setContentView(View) overload.
			setContentView(mInflater.inflate(layoutResID, null));
		} else {
			// Reached only when loading failed.
			super.setContentView(layoutResID);
		}
	}

	@Override
	public Resources getResources() {
		if (mPluginContext != null && mPluginContext.resources != null) {
			return mPluginContext.resources;
		}
		return super.getResources();
	}

	@Override
	public AssetManager getAssets() {
		if (mPluginContext != null && mPluginContext.assetManager != null) {
			return mPluginContext.assetManager;
		}
		return super.getAssets();
	}

	@Override
	public ClassLoader getClassLoader() {
		if (mPluginContext != null && mPluginContext.classLoader != null) {
			return mPluginContext.classLoader;
		}
		return super.getClassLoader();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mPlugin != null) {
			mPlugin.onNewIntent(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mPlugin != null) {
			mPlugin.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPlugin != null) {
			mPlugin.onResume();
		}
	}

	@Override
	protected void onPause() {
		// Pause, stop and destroy reach the plugin before the host, so the plugin finishes while
		// the host is still in the earlier state.
		if (mPlugin != null) {
			mPlugin.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (mPlugin != null) {
			mPlugin.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (mPlugin != null) {
			mPlugin.onDestroy();
			// Unloaded after its own onDestroy, and then dropped, so later key events skip it.
			mPlugin.onUnloadPlugin();
			mPlugin = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A plugin that returns true consumes the key, and the host never sees it.
		if (mPlugin != null && mPlugin.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mPlugin != null && mPlugin.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
