/*
 * Holder that groups one plugin APK's path with the class loader, asset manager and resources
 * built for it, so code for that plugin resolves classes and resources through these objects.
 */
package com.valtarix.android.foundation.plugin;

import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

/**
 * 为了维护 插件里各种对象的独立
 *
 */
public class OBPluginContext {
	public OBPluginContext(String apkPath, DexClassLoader dexLoader, AssetManager assetManager, Resources resources) {
		this.path = apkPath;
		this.classLoader = dexLoader;
		this.assetManager = assetManager;
		this.resources = resources;
	}
	
	public String path;
	public DexClassLoader classLoader;
	public AssetManager assetManager;
	public Resources resources;
}
