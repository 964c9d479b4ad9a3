/*
 * Variant entry points that hand plugin work to OBPluginManagerService through startService
 * instead of calling OBPluginCenter directly; the 'plugin_action_type' extra selects the request,
 * 0 for init and 1 for launch.
 */
package com.valtarix.android.foundation.plugin.manager;

import android.content.Context;
import android.content.Intent;

import com.valtarix.android.foundation.plugin.proxy.OBPluginProxyActivity;
import com.valtarix.android.foundation.plugin.utils.OBPluginConstants;
import com.valtarix.android.foundation.utility.QLog;

/**
 * 插件操作的快捷入口，通过 OBPluginManagerService 执行
 * 
 *
 */
public class OBPluginHelper2 {
	private static final String TAG = "OBPluginHelper2";
	/**
	 * 初始化插件系统，交由 OBPluginManagerService 处理
	 */
	public static void initPluginEngine(Context context) {
		QLog.d(TAG, "initPluginEngine");
		Intent service = new Intent(context, OBPluginManagerService.class);
		service.putExtra("plugin_action_type", 0);
		context.startService(service);
	}
	
	/**
	 * <p>
	 * 启动一个插件activity，在主线程中调用
	 * @param context 上下文
	 * @param intent 核心intent
	 * @param jarPath 插件jar包名称
	 * @param className 反射启动的类的完整路径
	 * @param singleTop 是否以 SINGLE_TOP 方式启动
	 */
	public static void startPluginActivity(Context context, Intent intent, String jarPath, String className,
			boolean singleTop){
		// The intent is rewritten to the proxy activity with class and dex path extras in the same
		// form as OBPluginHelper, but no Android version check is made here.
		if (intent != null) {
			intent.setClass(context, OBPluginProxyActivity.class);
			intent.putExtra("extra_class", className);
			String dexPath = OBPluginConstants.getPluginPath(context) + jarPath;
			intent.putExtra("extra_dexpath", dexPath);
		}
		if(singleTop)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		Intent service = new Intent(context, OBPluginManagerService.class);
		service.putExtra("plugin_action_type", 1);
		// The prepared activity intent travels inside the service intent as a Parcelable extra
		// under 'activity_intent'.
		service.putExtra("activity_intent", intent);
		context.startService(service);
	}
}
