/*
 * Plain record of one plugin: name, file, version, download location, MD5, minimum host version
 * and install flags.
 */
package com.valtarix.android.foundation.plugin.data;

public class PluginEntity {
	
	public String mPluginName;
	public String mFileName;
	public String mVersion;//插件版本号
	public String mDownloadUrl;//下载地址
	public String mFileMd5;//插件md5值
	public String mSupportMinHostVer;//支持的最低宿主版本号
	public boolean useBuildIn;//是否使用内置皮肤，默认不使用
	public boolean hasInstalled;//是否安装成功
	public String mPluginDescription;//插件描述
}
