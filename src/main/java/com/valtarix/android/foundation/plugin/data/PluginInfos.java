/*
 * Plugin list as a map of PluginEntity records plus a version string.
 */
package com.valtarix.android.foundation.plugin.data;

import java.util.HashMap;

/**
 * 插件列表
 *
 */
public class PluginInfos {
	public HashMap<String, PluginEntity> mPluginEntitys;
	public String mPerfVersion;
}
