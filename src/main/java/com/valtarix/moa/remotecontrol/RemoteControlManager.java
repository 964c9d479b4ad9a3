/*
 * Keeps the current user's remote-control data in a lazily built singleton and refreshes it. The
 * constructor reads the cached copy for the user at that moment and posts setEnabled(true) to the
 * main thread, which schedules REFRESH_TASK and fetches at once when cached data existed. refresh
 * starts one request through RemoteCtrlManager, tracked by requestId until onSuccess or onFailed
 * clears it. setRemoteCtrlData stores a reply, posts RemoteCtrlPlaceholder on EventBus, writes the
 * file in the background and starts the web downloads, and onDownloadComplete deletes downloads
 * that fail their MD5. stop detaches the singleton so the next getInstance builds one for the next
 * user.
 */
package com.valtarix.moa.remotecontrol;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.android.foundation.connection.OBFileDownloadManager;
import com.valtarix.android.foundation.framework.OBTaskScheduler;
import com.valtarix.android.foundation.utility.OBFileSysUtil;
import com.valtarix.android.foundation.utility.OBPathUtil;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlPlaceholder;
import com.valtarix.moa.remotecontrol.sync.RemoteCtrlManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 远程控制数据管理：holds the current user's remote-control data and session. The data is kept per
 * user in RemoteCtrlData.LOCAL_CACHE_FILENAME and fetched again through RemoteCtrlManager on start
 * and every REFRESH_INTERVAL seconds while enabled. After each fetch ContactInfoCache picks up the
 * changed companies, and the web preload files are downloaded into the web cache.
 */
public class RemoteControlManager implements RemoteCtrlManager.RemoteCtrlCallback,
		OBTaskScheduler.OBTimerTaskDelegate, OBFileDownloadManager.FileDownloadCallback {
	private static final String TAG = "MOA_RemoteControlModule";
	private static final String REFRESH_TASK = "remote_control_refresh";
	/** 定时刷新间隔，秒 */
	private static final int REFRESH_INTERVAL = 30 * 60;

	private static RemoteControlManager instance;

	/**
	 * Fixed at construction; a different user needs stop and then a new getInstance.
	 */
	private final String userId = AccountInfoManager.INSTANCE.getUserID();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private RemoteCtrlData remoteCtrlData;
	/** The user the data belongs to; null until data has been loaded or fetched. */
	private Object session;
	/**
	 * Id of the running fetch, null when none runs; refresh uses it to avoid starting a second
	 * one.
	 */
	private Integer requestId;
	private boolean enabled;
	/**
	 * 0 until the first successful fetch, so the first setActive always fetches.
	 */
	private long lastFetchTime;

	/**
	 * May be first called from a worker thread: the cache is read there, while requests and the
	 * refresh task start on the main thread.
	 */
	public static synchronized RemoteControlManager getInstance() {
		if (instance == null) {
			instance = new RemoteControlManager();
		}
		return instance;
	}

	private RemoteControlManager() {
		// When this gives no data, session stays null and setEnabled does not fetch.
		remoteCtrlData = (RemoteCtrlData) OBFileSysUtil.readObjectFromFile(getCachePath());
		if (remoteCtrlData != null) {
			session = userId;
		}
		// Posted so that scheduling and the first request run on the main thread; the instance
		// check keeps an instance already stopped from enabling itself.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (instance == RemoteControlManager.this) {
					setEnabled(true);
				}
			}
		});
	}

	private String getCachePath() {
		return OBPathUtil.getFullPath(userId + File.separator + RemoteCtrlData.LOCAL_CACHE_FILENAME, OBPathUtil.PATH_TO_ROOT);
	}

	public RemoteCtrlData getRemoteCtrlData() {
		return remoteCtrlData;
	}

	public Object getSession() {
		return session;
	}

	/**
	 * The main screen came up: the data is fetched again when the last fetch is older than the
	 * refresh interval, or at once with force.
	 */
	public void setActive(boolean force) {
		// With the last fetch ten minutes ago, 600,000 ms is under 1,800,000 ms and nothing is
		// fetched unless forced.
		if (force || System.currentTimeMillis() - lastFetchTime >= REFRESH_INTERVAL * 1000L) {
			refresh(false);
		}
	}

	/**
	 * Turns the periodic refresh on or off; turning it on (at start, or on the server's
	 * notifyRemote command) also fetches at once, unless there is no data yet: the first fetch is
	 * MOAInitActivity's.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			OBTaskScheduler.shared().addTask(REFRESH_TASK, this, REFRESH_INTERVAL);
			if (session != null) {
				refresh(false);
			}
		} else {
			OBTaskScheduler.shared().removeTask(REFRESH_TASK);
		}
	}

	@Override
	public void taskNeedDeduce(String taskName) {
		// The scheduler's callback; the flag guards ticks arriving while disabled.
		if (enabled) {
			refresh(false);
		}
	}

	/**
	 * Fetches the data unless a fetch is running; force restarts a running fetch.
	 */
	public void refresh(boolean force) {
		// Without a login no request is made.
		if (!AccountInfoManager.INSTANCE.isLogin()) {
			return;
		}
		if (requestId != null) {
			if (!force) {
				return;
			}
			// A forced refresh cancels the running request before starting a new one.
			RemoteCtrlManager.getInstance().cancelRequest(requestId.intValue());
		}
		requestId = RemoteCtrlManager.getInstance().requestRemoteCtrl(this);
	}

	/**
	 * On logout: cancels the fetch and the periodic refresh and drops the data, so the next user
	 * reads their own.
	 */
	public void stop() {
		synchronized (RemoteControlManager.class) {
			if (instance == this) {
				instance = null;
			}
		}
		if (requestId != null) {
			RemoteCtrlManager.getInstance().cancelRequest(requestId.intValue());
			requestId = null;
		}
		setEnabled(false);
		remoteCtrlData = null;
		session = null;
	}

	@Override
	public void onSuccess(RemoteCtrlData data, boolean isFromLocalCache, long updateTime) {
		// Cleared first so that a later refresh is not blocked.
		requestId = null;
		setRemoteCtrlData(data);
		ContactInfoCache.getInstance().fetchNewRemoteContact();
	}

	@Override
	public void onFailed(int connectionCode, int requestCode, int userErrorCode, String userErrorMessage) {
		requestId = null;
		QLog.d(TAG, "remote control fetch failed: " + connectionCode + "/" + requestCode + "/" + userErrorCode);
		// The user error code goes to kickLoginByServer, which decides what it means for the
		// login.
		AccountInfoManager.INSTANCE.kickLoginByServer(userErrorCode);
	}

	/**
	 * Takes newly fetched data: the company attributes are kept when the reply carries none (its
	 * version was unchanged), the data is saved for this user, and the web files are prefetched.
	 */
	public void setRemoteCtrlData(RemoteCtrlData data) {
		if (data == null) {
			return;
		}
		// A version of 0 or less keeps the company attributes from the data held before; with no
		// earlier data the reply is stored as it is.
		if (remoteCtrlData != null && data.mCompanyAttrsInfo.mVersion <= 0) {
			data.mCompanyAttrsInfo = remoteCtrlData.mCompanyAttrsInfo;
		}
		remoteCtrlData = data;
		session = userId;
		lastFetchTime = System.currentTimeMillis();
		EventBus.getDefault().post(new RemoteCtrlPlaceholder());
		final String path = getCachePath();
		// The file write runs on AsyncTask's pool, so listeners of the event may see the new data
		// before it is on disk.
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				OBFileSysUtil.writeObjectToFile(data, path);
			}
		});
		for (RemoteCtrlData.WebCacheItem item : data.mWebCacheList) {
			// The file is named after mUrlMd5 in the web cache directory.
			String file = OBPathUtil.getFullPath(item.mUrlMd5, OBPathUtil.PATH_TO_WEBCACHE);
			// A file already there is kept unless its content no longer matches the given MD5.
			boolean stale = item.checkMd5 && !matchesMd5(file, item.mFileMd5);
			OBFileDownloadManager.startDownload(item.mUrl, file, stale, this);
		}
	}

	private static boolean matchesMd5(String file, String md5) {
		String fileMd5 = OBMD5.getFileMD5(new File(file));
		// A missing hash never matches; the compare ignores case.
		return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
	}

	@Override
	public void onDownloadComplete(String url, String fileName) {
		// Read once into a local, so a stop() running at the same time cannot null it halfway
		// through the loop.
		RemoteCtrlData data = remoteCtrlData;
		if (data == null) {
			return;
		}
		for (RemoteCtrlData.WebCacheItem item : data.mWebCacheList) {
			// Only items for this url that ask for an MD5 check are tested; a mismatch removes the
			// download.
			if (url.equals(item.mUrl) && item.checkMd5 && !matchesMd5(fileName, item.mFileMd5)) {
				QLog.d(TAG, "web preload file fails its MD5: " + url);
				OBFileSysUtil.deleteFile(fileName);
			}
		}
	}

	@Override
	public void onDownloadStart(String url) {
		QLog.d(TAG, "web preload: " + url);
	}

	@Override
	public void onDownloadFailed(String url, int downloadError, int connectError) {
		QLog.d(TAG, "web preload failed: " + url + " " + downloadError + "/" + connectError);
	}
}
