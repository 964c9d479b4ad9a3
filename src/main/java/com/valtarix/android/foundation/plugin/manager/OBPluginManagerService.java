/*
 * Background service that runs plugin init and plugin activity launches on one worker
 * HandlerThread, so OBPluginManager calls run in order away from the main thread. onStartCommand
 * reads "plugin_action_type": 0 queues an init, and 1 queues an init if needed and then a launch
 * message carrying the nested activity intent. One looper handles messages in order, so a queued
 * init always finishes before the launch that follows it. The launch checks the plugin's MD5 and
 * points the dex path at the plugin folder before it starts the activity.
 */
package com.valtarix.android.foundation.plugin.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.valtarix.android.foundation.plugin.utils.OBPluginConstants;

import java.io.File;

public class OBPluginManagerService extends Service {
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Set only on the worker thread while initPluginInfo runs; with a pending message 0, it keeps
     * a second init from being queued.
     */
    private boolean isIniting;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // The second argument is the thread priority given to the worker.
        mHandlerThread = new HandlerThread("OBPluginManagerService thread", 5);
        mHandlerThread.start();
        mHandler = new PluginHandler(mHandlerThread.getLooper());
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android can pass a null intent when it restarts a START_STICKY service; nothing is
        // queued then.
        if (intent != null) {
            int flag = intent.getIntExtra("plugin_action_type", -1);
            // 0: init plugins, 1: init plugins and start the given activity
            switch (flag) {
                case 0:
                    if (!checkInitPlugin()) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                    break;
                case 1:
                    if (!checkInitPlugin()) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                    // Posted after any init message queued above, so the launch sees the finished
                    // plugin list.
                    Message message = Message.obtain(mHandler);
                    message.what = 1;
                    // Null when the extra is missing; the handler then ignores the message.
                    message.obj = (Intent) intent.getParcelableExtra("activity_intent");
                    message.sendToTarget();
                    break;
            }
        }
        return START_STICKY;
    }
    
    /**
     * True when an init is running, queued or already done. After an init that returned false, the
     * next start command queues another attempt.
     */
    private boolean checkInitPlugin() {
    	return isIniting || (mHandler != null && mHandler.hasMessages(0)) || 
                OBPluginManager.getInstance(OBPluginManagerService.this).hasInitPlugin();
    }
    
    private class PluginHandler extends Handler {

        public PluginHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    isIniting = true;
                    OBPluginManager.getInstance(OBPluginManagerService.this).initPluginInfo();
                    isIniting = false;
                    break;
                case 1:
                    if (msg.obj != null && msg.obj instanceof Intent) {
                        Intent intent = (Intent) msg.obj;
                        // Starting an activity from a service context needs a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String dexpath = intent.getStringExtra("extra_dexpath");
                        if (!TextUtils.isEmpty(dexpath)) {
                            // Only the file name is taken from the caller's path; the extra is
                            // then rewritten to that name in the plugin folder, so the activity
                            // gets the copy that checkPluginJar just hashed.
                            String pluginName = new File(dexpath).getName();
                            boolean safe = OBPluginManager.getInstance(OBPluginManagerService.this).checkPluginJar(pluginName);
                            if (safe) {
                                intent.putExtra("extra_dexpath", OBPluginConstants.getPluginPath(OBPluginManagerService.this) + pluginName);
                                startActivity(intent);
                            } else {
                                // A short toast is shown instead of the launch when the plugin
                                // file is missing, unlisted, not marked installed, or fails its
                                // MD5 check.
                                Toast.makeText(OBPluginManagerService.this, "该插件不存在 ！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
