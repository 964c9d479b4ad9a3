/*
 * Lifecycle contract a plugin's main class implements so a host proxy activity can drive it:
 * onLoadPlugin hands it the container activity and its plugin context, and the remaining methods
 * mirror the Activity callbacks and key events of the same names.
 */
package com.valtarix.android.foundation.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.valtarix.android.foundation.framework.OBBaseActivity;

public interface IPluginInterface {
	
	/**
	 * 类似于onCreate
	 * @param container 代理activity
	 * @param pluginContext
	 */
	public void onLoadPlugin(OBBaseActivity container, OBPluginContext pluginContext);
	
	public void onNewIntent(Intent intent);
	
	public void onCreate(Bundle savedInstanceState);
	public void onStart();
    public void onResume();
    public void onPause();
    public void onStop();
    public void onDestroy();
    
    public void onUnloadPlugin();
	public boolean onKeyDown(int keyCode, KeyEvent event);
	public boolean onKeyUp(int keyCode, KeyEvent event);
}
