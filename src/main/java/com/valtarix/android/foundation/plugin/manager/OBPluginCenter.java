/*
 * Singleton that runs plugin work on one background HandlerThread and launches plugin activities
 * on the main thread. Init requests and launch requests are queued to the same background handler,
 * so a launch queued after an init request is checked only once that init has finished. A launch
 * message carries MessageData; the background handler checks that the plugin file is installed and
 * then forwards the same MessageData to the main-thread handler, which starts the activity.
 */
package com.valtarix.android.foundation.plugin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

/**
 * 插件系统管理器，负责插件信息的初始化和插件activity的启动。
 * 需要由 OBPluginHelper.initPluginEngine 启动.
 */
public class OBPluginCenter {
	private Context mContext;
	private Handler mHandler;// 在子线程中初始化和检查插件
	private Handler mMainHandler;// 来启动插件的主activity
	private boolean isIniting;// 是否正在初始化插件信息
	private HandlerThread mHandlerThread;//分发子线程

	/**
	 * The instance is created once, under the class lock; the first caller's context is kept and
	 * the context arguments of later calls are ignored.
	 */
	public static OBPluginCenter getInstance(Context context) {
		if (sTPPluginCenter == null) {
			synchronized (OBPluginCenter.class) {
				if (sTPPluginCenter == null) {
					sTPPluginCenter = new OBPluginCenter(context);
				}
			}
		}
		return sTPPluginCenter;

	}

	private static OBPluginCenter sTPPluginCenter;

	private OBPluginCenter(Context context) {
		mContext = context;
		mHandlerThread = new HandlerThread("OBPluginCenter thread", Thread.NORM_PRIORITY);
		// The thread must be started before getLooper is read, because getLooper waits for the
		// started thread to prepare its looper.
		mHandlerThread.start();
		mHandler = new PluginHandler(mHandlerThread.getLooper());
		mMainHandler = new UIHandler(Looper.getMainLooper());
	}

	/**
	 * True while init runs, while an INIT_PLUGIN message is still queued, or once OBPluginManager
	 * reports init done; callers use it to skip queueing another init request in those cases.
	 */
	private boolean checkInitPlugin() {
		return isIniting || (mHandler != null && mHandler.hasMessages(PluginHandler.INIT_PLUGIN)) || OBPluginManager.getInstance(mContext).hasInitPlugin();
	}

	/**
	 * 初始化插件配置信息.
	 */
	public void initPluginEngine() {
		if (!checkInitPlugin()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(PluginHandler.INIT_PLUGIN);
			}
		}
	}

	/**
	 * 启动插件activity
	 * 
	 * @param callerContext
	 * @param intent
	 * @param miniAnimin
	 * @param miniAnimout
	 * @param miniRequestCode
	 */
	public void startPluginActivity(Activity callerContext, Intent intent, int miniAnimin, int miniAnimout, int miniRequestCode) {
		// Any needed init is queued before the launch message from this same thread, so on the
		// single worker thread it runs before this launch's install check.
		if (!checkInitPlugin()) {//避免插件未初始化
			if (mHandler != null) {
				mHandler.sendEmptyMessage(PluginHandler.INIT_PLUGIN);
			}
		}
		MessageData data = new MessageData();
		data.mActivity = callerContext;
		data.mIntent = intent;
		data.mAnimIn = miniAnimin;
		data.mAnimOut = miniAnimout;
		data.mRequestCode = miniRequestCode;
		// The launch data travels in the message and stays reachable until it is handled.
		Message msg = Message.obtain(mHandler);
		msg.what = PluginHandler.START_PLUGIN_ACTIVITY;
		msg.obj = data;
		msg.sendToTarget();
	}

	/**
	 * <p>
	 * handler.<br>
	 * 内部类，在子线程中执行插件的初始化和检查
	 */
	private class PluginHandler extends Handler {
		/**
		 * Worker message codes: 0 requests initialization, 1 requests a launch check.
		 */
		static final int INIT_PLUGIN = 0;
		static final int START_PLUGIN_ACTIVITY = 1;

		public PluginHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_PLUGIN:
				// The flag brackets initPluginInfo so checkInitPlugin sees init as in progress
				// while it runs on this thread.
				isIniting = true;
				OBPluginManager.getInstance(mContext).initPluginInfo();
				isIniting = false;
				break;
			case START_PLUGIN_ACTIVITY:
				if (msg.obj != null && msg.obj instanceof MessageData) {
					Object object = msg.obj;
					if (object != null && object instanceof MessageData) {
						Intent intent = ((MessageData) object).mIntent;
						if (intent != null) {
							// Only the file name of the dex path is checked, e.g.
							// '/dir/plugins/a.apk' checks 'a.apk'; an intent without a dex path is
							// dropped with no message.
							String dexpath = intent.getStringExtra("extra_dexpath");
							if (!TextUtils.isEmpty(dexpath)) {
								File file = new File(dexpath);
								String fileName = file.getName();
								boolean isPluginInstalled = OBPluginManager.getInstance(mContext).checkPluginJar(fileName);
								if (isPluginInstalled) {// 检测通过，则通知主线程启动activity.
									// Obtaining the message from mMainHandler targets the main
									// looper, where the activity is then started.
									Message message = Message.obtain(mMainHandler);
									message.what = UIHandler.START_PLUGIN_ACTIVITY;
									// The same launch data is forwarded to the main thread.
									message.obj = msg.obj;
									message.sendToTarget();
								} else {// 插件不存在，提示用户
									// On a failed check the launch is dropped and the user sees a
									// short toast; nothing is reported back to the caller.
									Toast.makeText(mContext, "该插件不存在 ！", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private class UIHandler extends Handler {
		/**
		 * Shares the value 1 with PluginHandler's launch code, but it belongs to a separate
		 * handler, so the two codes do not collide.
		 */
		static final int START_PLUGIN_ACTIVITY = 1;

		public UIHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case START_PLUGIN_ACTIVITY: {
				if (msg.obj != null && msg.obj instanceof MessageData) {
					Object object = msg.obj;
					if (object != null && object instanceof MessageData) {
						Activity activity = ((MessageData) object).mActivity;
						Intent intent = ((MessageData) object).mIntent;
						if (intent != null) {
							if (activity != null) {
								// A request code of 0 means a plain startActivity, so 0 cannot
								// serve as a real request code; any non-zero value goes to
								// startActivityForResult.
								if (((MessageData) object).mRequestCode != 0) {
									activity.startActivityForResult(intent, ((MessageData) object).mRequestCode);
								} else {
									activity.startActivity(intent);
								}

								// The transition is overridden only when both animation ids are
								// non-zero; e.g. an enter id with an exit id of 0 keeps the
								// default transition.
								if (((MessageData) object).mAnimIn != 0 && ((MessageData) object).mAnimOut != 0) {
									activity.overridePendingTransition(((MessageData) object).mAnimIn, ((MessageData) object).mAnimOut);
								}
							} else {
								// Without a caller activity the stored context starts the intent,
								// which requires FLAG_ACTIVITY_NEW_TASK when that context is not
								// an activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mContext.startActivity(intent);
							}
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Launch request passed by reference from the calling thread to the worker and then to the
	 * main thread; its fields are all set before it is sent.
	 */
	private static class MessageData {
		public Activity mActivity;
		public Intent mIntent;
		public int mAnimIn;
		public int mAnimOut;
		public int mRequestCode;
	}
}
