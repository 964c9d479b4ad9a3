/*
 * Process-wide singleton that turns a plugin APK path into an OBPluginContext. loadApk builds a
 * DexClassLoader, an AssetManager over both the plugin and host APKs, and Resources over that
 * AssetManager, then caches the result by path. The cache holds weak references, so a context is
 * rebuilt once no caller keeps it reachable.
 */
package com.valtarix.android.foundation.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;

public class OBPluginLoader {

	private static OBPluginLoader sInstance;

	private final HashMap<String, WeakReference<OBPluginContext>> mPackagesHolder = new HashMap<String, WeakReference<OBPluginContext>>();

	private Context mContext;

	private OBPluginLoader(Context context) {
		// The application context is kept so the singleton does not hold on to the activity that
		// first called getInstance.
		mContext = context.getApplicationContext();
	}

	/**
	 * Once the instance exists, the context argument of later calls is ignored.
	 */
	public synchronized static OBPluginLoader getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new OBPluginLoader(context);
		}
		return sInstance;
	}

	public OBPluginContext loadApk(String apkPath) {
		WeakReference<OBPluginContext> weakRef = mPackagesHolder.get(apkPath);
		if (weakRef != null) {
			if (null != weakRef.get()) {
				return weakRef.get();
			}
		}
		DexClassLoader dexLoader = createDexClassLoader(apkPath);
		AssetManager assetManager = createAssetManager(apkPath);
		Resources resources = createResources(assetManager);
		weakRef = new WeakReference<OBPluginContext>(new OBPluginContext(apkPath, dexLoader, assetManager, resources));
		mPackagesHolder.put(apkPath, weakRef);
		return weakRef.get();
	}

	private DexClassLoader createDexClassLoader(String apk) {
		File pluginApkFile = new File(apk);
		File dexOutFile = mContext.getDir("dex", 0);
		String dexOutPath = dexOutFile.getAbsolutePath();
		// Optimized dex is written to the app-private 'dex' directory, no native library path is
		// given, and this class's loader is the parent, so plugin code can resolve host classes.
		DexClassLoader classLoader = new DexClassLoader(pluginApkFile.getAbsolutePath(), dexOutPath, null, getClass().getClassLoader());
		return classLoader;
	}

	private AssetManager createAssetManager(String apk) {
		AssetManager assetManager = null;
		try {
			assetManager = AssetManager.class.newInstance();
			// addAssetPath is invoked reflectively, first with the plugin path and then with the
			// host APK, so both sets of resources are reachable through one AssetManager.
			final Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
			addAssetPath.invoke(assetManager, apk);
			addAssetPath.invoke(assetManager, mContext.getPackageResourcePath());
		} catch (Exception e) {
			e.printStackTrace();
			assetManager = null;
		}
		return assetManager;
	}

	private Resources createResources(AssetManager assetManager) {
		Resources superRes = mContext.getResources();
		// The host's display metrics and configuration are reused so plugin resources are selected
		// for the same screen and locale.
		Resources resources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
		return resources;
	}

}
