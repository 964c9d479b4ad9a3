/*
 * Intent that targets a given host activity class and carries the plugin class name and the plugin
 * file's full path as extras, under the same keys OBPluginCenter reads when it checks and launches
 * a plugin.
 */
package com.valtarix.android.foundation.plugin;

import android.content.Context;
import android.content.Intent;

import com.valtarix.android.foundation.plugin.utils.OBPluginConstants;

public class OBPluginIntent extends Intent{
	public  OBPluginIntent( String plugfileName,Context context,  Class<?> clazz){
		
	}
	
	public OBPluginIntent(Context packageContext, Class<?> cls, String filepath, String clspath, boolean singleTop) {
	        super(packageContext, cls);
	        putExtra("extra_class", clspath);
	        // No separator is inserted between directory and file name, e.g. directory 'p/' and
	        // 'a.apk' give 'p/a.apk'.
	        String fullDexPath = OBPluginConstants.getPluginPath(packageContext) + filepath;
	        putExtra("extra_dexpath", fullDexPath);
	        // setFlags replaces any flags already on the intent rather than adding to them.
	        if (singleTop) {
	            setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        }
	    }
}
