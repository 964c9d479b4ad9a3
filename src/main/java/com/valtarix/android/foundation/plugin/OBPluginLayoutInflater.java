/*
 * Inflates layouts from a plugin's Resources inside the host activity. Each inflate call reads the
 * XML parser from the plugin resources and passes it to the activity's LayoutInflater, after
 * installing a factory that builds dotted view class names through the plugin's DexClassLoader.
 * The constructor also prepares a theme from the plugin resources and reflective handles on
 * ContextThemeWrapper's theme and resources fields.
 */
package com.valtarix.android.foundation.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * 用插件的Resources加载布局文件，插件中的自定义View通过插件的DexClassLoader创建.
 */
public class OBPluginLayoutInflater {

	@SuppressLint("NewApi")
	private LayoutInflater.Factory mActivityInflaterFactory = new LayoutInflater.Factory() {

		// Returning null makes LayoutInflater fall back to its own view creation, so plain
		// framework tags such as 'TextView' still inflate, and so does any view whose construction
		// here failed.
		@Override
		public View onCreateView(String name, Context context, AttributeSet attrs) {
			View view = null;
			// Names under this one package prefix are resolved with Class.forName, i.e. from the
			// loader of this class, instead of the plugin loader.
			if (name.startsWith("com.tencent.portfolio")) {
				Class<?> clz;
				try {
					clz = Class.forName(name);
					Constructor<?> ct = clz.getConstructor(new Class[] { Context.class, AttributeSet.class });
					// The view is constructed with the activity context, not a plugin context.
					view = (View) ct.newInstance(mContext, attrs);
				} catch (Exception e) {
				}
			} else if (-1 != name.indexOf(".")) {
				Class<?> local;
				try {
					// Any other dotted name, such as a plugin's own custom view, is loaded from
					// the plugin dex; a missing class or a missing (Context, AttributeSet)
					// constructor is swallowed and yields null.
					local = mDexClassLoader.loadClass(name);
					Constructor<?> constructor = local.getConstructor(new Class[] { Context.class, AttributeSet.class });
					constructor.setAccessible(true);
					view = (View) constructor.newInstance(mContext, attrs);
				} catch (Exception e) {
				}
			}
			return view;
		}
	};

	Context mContext = null;
	private Resources mResources;
	DexClassLoader mDexClassLoader;
	private Theme mPluginTheme;

	private Resources mOldResources;
	private Theme mOldTheme;

	private Field mThemeField;
	private Field mResourcesField;

	public OBPluginLayoutInflater(Activity ctx, Resources resources, DexClassLoader mDexClassLoader) {
		mContext = ctx;
		this.mResources = resources;
		this.mDexClassLoader = mDexClassLoader;

		// The theme is created from the plugin resources and forced to a fixed platform style, so
		// its attributes start from Theme_Black_NoTitleBar.
		mPluginTheme = mResources.newTheme();
		mPluginTheme.applyStyle(android.R.style.Theme_Black_NoTitleBar, true);

		try {
			mThemeField = ContextThemeWrapper.class.getDeclaredField("mTheme");
			mThemeField.setAccessible(true);
			mResourcesField = ContextThemeWrapper.class.getDeclaredField("mResources");
			mResourcesField.setAccessible(true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	public View inflate(int resid, ViewGroup root, boolean attachToRoot) {
		View view = null;
		// With no context nothing is inflated and null is returned.
		if (mContext == null) {
		} else {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// The factory is installed only when the inflater has none; if one is already set it
			// is kept, and plugin custom views then depend on that factory.
			if (null == inflater.getFactory()) {
				inflater.setFactory(mActivityInflaterFactory);
			}
			// Only the parser comes from the plugin resources, so resid must be a layout id valid
			// in the plugin APK, not a host id.
			XmlResourceParser parser = mResources.getXml(resid);
			view = inflater.inflate(parser, root, attachToRoot);
		}
		return view;
	}

	/**
	 * Same as the three-argument form, except that LayoutInflater attaches to root whenever root
	 * is non-null.
	 */
	public View inflate(int resid, ViewGroup root) {
		View view = null;
		if (mContext == null) {
		} else {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			if (null == inflater.getFactory()) {
				inflater.setFactory(mActivityInflaterFactory);
			}
			XmlResourceParser parser = mResources.getXml(resid);
			view = inflater.inflate(parser, root);
		}
		return view;
	}

	private void begin(Theme theme, Resources res) {
		synchronized (this) {
			if (mThemeField != null) {
				try {
					mOldTheme = (Theme) mThemeField.get(mContext);
					mThemeField.set(mContext, theme);
				} catch (Exception e) {
				}
			}
			if (mResourcesField != null) {
				try {
					mOldResources = (Resources) mResourcesField.get(mContext);
					mResourcesField.set(mContext, res);
				} catch (Exception e) {
				}
			}
		}
	}

	private void end() {
		synchronized (this) {
			if (mThemeField != null) {
				if (mOldTheme != null) {
					try {
						mThemeField.set(mContext, mOldTheme);
					} catch (Exception e) {
					}
				}
			}
			mOldTheme = null;

			if (mResourcesField != null) {
				if (mOldResources != null) {
					try {
						mResourcesField.set(mContext, mOldResources);
					} catch (Exception e) {
					}
				}
			}
			mOldResources = null;
		}
	}
}
