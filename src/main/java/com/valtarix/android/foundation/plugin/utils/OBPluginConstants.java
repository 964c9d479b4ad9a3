/*
 * Builds the plugin directory path under the app's internal files directory. The path is rebuilt
 * on each call from the given context.
 */
package com.valtarix.android.foundation.plugin.utils;

import android.content.Context;

/**
 * Where plugins live: the jars, prefs_plugin.ini and its .cert.
 */
public class OBPluginConstants {

	/**
	 * The plugin directory in the app's files, with a trailing "/" so that callers append file
	 * names.
	 */
	public static String getPluginPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + "/plugin/";
	}
}
