/*
 * Static entry points that check the Android version, rewrite a caller's intent to target
 * OBPluginProxyActivity with the plugin class name and full plugin path as extras, and pass it to
 * OBPluginCenter. OBPluginCenter verifies the file and starts the activity asynchronously.
 * Initialization goes through the same version check and also runs through OBPluginCenter.
 */
package com.valtarix.android.foundation.plugin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.valtarix.android.foundation.plugin.proxy.OBPluginProxyActivity;
import com.valtarix.android.foundation.plugin.utils.OBPluginConstants;
import com.valtarix.android.foundation.utility.QLog;

/**
 * 插件操作的快捷入口
 *
 */
public class OBPluginHelper {
	private static final String TAG = "OBPluginHelper";
	
	/**
	 * 需要android sdk版本高于3.0 
	 * @return true，插件版本可以；反之 false
	 */
	private static boolean checkAndroidVer(Context context,boolean showToast) {
		// Below API 11 (Honeycomb) the plugin system is refused; a toast is shown only when
		// showToast is set, which launches do and init does not.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ){
			if(showToast){
				Toast.makeText(context, "手机Android版本过低，无法支持该功能", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * 初始化插件系统，在子线程中异步执行
	 */
	public static void initPluginEngine(Context context) {
		QLog.d(TAG, "initPluginEngine");
		if (!checkAndroidVer(context,false)){
			return ;
		}
		OBPluginCenter.getInstance(context).initPluginEngine();
	}
	
	/**
	 * 启动某个插件
	 * @param context 上下文
	 * @param intent 插件关联intent
	 * @param fileName notempty !
	 * @param className notempty !
	 * @param singleTop true，以 SINGLE_TOP 方式启动
	 */
	public static  void startPluginActivity(Context context, Intent intent, String fileName,
			String className, boolean singleTop){
		if (!checkAndroidVer(context,true)){
			return ;
		}
		
		if (intent != null) {
			// The caller's target component is replaced by the proxy activity; the real plugin
			// class travels only as the 'extra_class' string, and the dex path is the plugin
			// directory with fileName appended directly.
			intent.setClass(context, OBPluginProxyActivity.class);
			intent.putExtra("extra_class",className);
			String dexPath = OBPluginConstants.getPluginPath(context)
					+ fileName;
			intent.putExtra("extra_dexpath",dexPath);
		}
		
		if(singleTop)
		{
			// setFlags replaces every flag the caller already set on the intent; it does not just
			// add SINGLE_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		
		// 通知插件管理器启动指定插件
		if (context instanceof Activity)
		{
			// An Activity caller launches from itself; any other context passes null, so the
			// center adds FLAG_ACTIVITY_NEW_TASK and starts from its stored context. The zeros
			// mean no animation and no result requested.
			OBPluginCenter.getInstance(context).startPluginActivity((Activity)context, intent, 0, 0, 0 );
		}else
		{
			OBPluginCenter.getInstance(context).startPluginActivity(null, intent, 0, 0, 0 );
		}
		
	}


	 /**
     * 启动某个插件
     *
     * @param context     上下文
     * @param intent      插件关联intent
     * @param fileName    notempty !
     * @param className   notempty !
     * @param singleTop   true，以 SINGLE_TOP 方式启动
     * @param animationIn 启动activity时的进入动画
     * @param animationOut 启动activity时的退出动画
     * @param miniRequestCode 请求码，0 表示不需要返回结果
     */
    public static void startPluginActivity(Context context, Intent intent, String fileName,String className, boolean singleTop,int animationIn,int animationOut,int miniRequestCode)
    {

    		if (!checkAndroidVer(context,true)){
    			return ;
    		}
    		
    		if (intent != null) {
    			intent.setClass(context, OBPluginProxyActivity.class);
    			intent.putExtra("extra_class",className);
    			String dexPath = OBPluginConstants.getPluginPath(context)
    					+ fileName;
    			intent.putExtra("extra_dexpath",dexPath);
    		}
    		
    		if(singleTop)
    		{
    			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		}
    		
    		// 通知插件管理器启动指定插件
    		if (context instanceof Activity)
    		{
    			// Same flow as the short form, but the animations and request code reach
    			// OBPluginCenter, where the request code and animations take effect only with an
    			// Activity caller, and animations need both ids non-zero.
    			OBPluginCenter.getInstance(context).startPluginActivity((Activity)context, intent, animationIn, animationOut, miniRequestCode );
    		}else
    		{
    			OBPluginCenter.getInstance(context).startPluginActivity(null, intent, animationIn, animationOut, miniRequestCode );
    		}
    	
    }

}
