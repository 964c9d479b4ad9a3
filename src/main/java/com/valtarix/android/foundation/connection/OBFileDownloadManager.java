/*
 * Runs file downloads for the whole process through one singleton with a fixed pool of eight
 * threads. startDownload rejects bad arguments, duplicates of queued requests and targets already
 * on disk, then submits a task's runnable to the pool. Tasks report their state through
 * handleState, which posts it to a main-thread Handler. That Handler calls the
 * FileDownloadCallback and, on completion or failure, recycles the task into mDownloadTaskQueue
 * for the next startDownload to reuse. removeDownload and cancelAll interrupt and dequeue work,
 * synchronizing on the instance.
 */
package com.valtarix.android.foundation.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valtarix.android.foundation.utility.OBFileSysUtil;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OBFileDownloadManager {
	private static OBFileDownloadManager sInstance = null;

	/**
	 * Pool of recycled tasks; startDownload takes from it before creating a new one.
	 */
	private final Queue<OBFileDownloadTask> mDownloadTaskQueue;
	/**
	 * Holds only runnables still waiting for a thread, so the duplicate check and cancelAll never
	 * see downloads already running.
	 */
	private final BlockingQueue<Runnable> mDownloadWorkQueue;
	private final ThreadPoolExecutor mDownloadThreadPool;

	/**
	 * Core and maximum sizes are equal and the work queue is unbounded, so at most eight downloads
	 * run and the rest wait in the queue.
	 */
	private static final int CORE_POOL_SIZE = 8;
	private static final int MAXIMUM_POOL_SIZE = 8;
	private static final int KEEP_ALIVE_TIME = 1;
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT;
	private Handler mHandler;

	/**
	 * These values are the Message "what" codes and the states handleState accepts.
	 */
	static final int DOWNLOAD_FAILED = -1;// Downloading failed
	static final int DOWNLOAD_STARTED = 1;// Downloading started
	static final int DOWNLOAD_COMPLETE = 2;// Downloading has finished

	static {
		// The time unit for "keep alive" is in seconds
		KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
		// Created when the class loads, so the static methods and getInstance always have an
		// instance.
		sInstance = new OBFileDownloadManager();
	}

	private OBFileDownloadManager() {
		mDownloadTaskQueue = new LinkedBlockingQueue<OBFileDownloadTask>();
		mDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
		mDownloadThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
				mDownloadWorkQueue);
		// Bound to the main Looper, so callbacks run on the main thread whichever pool thread
		// reported the state.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message inputMessage) {

				// Gets the download task from the incoming Message object.
				OBFileDownloadTask downloadTask = (OBFileDownloadTask) inputMessage.obj;

				// Gets the delegate object for the downloader.
				FileDownloadCallback callback = downloadTask
						.getTaskDelegate();

				String downloadUrl = downloadTask.getTaskUrl();
				String fileName = downloadTask.getFileName();

				// Passes the download state to the delegate object.
				switch (inputMessage.what) {
				case DOWNLOAD_STARTED:
					callback.onDownloadStart(downloadUrl);
					break;
				case DOWNLOAD_COMPLETE:

					callback.onDownloadComplete(downloadUrl, fileName);

					// Recycled only after the callback, so the callback still sees the task's URL
					// and file name.
					recycleTask(downloadTask);

					break;
				case DOWNLOAD_FAILED:

					// The download error comes before the connect error here, the reverse of the
					// task's field order in the call.
					callback.onDownloadFailed(downloadUrl,
							downloadTask.mDownloadError,
							downloadTask.mConnectError);

					// Recycles the current download task
					recycleTask(downloadTask);

					break;
				default:
					super.handleMessage(inputMessage);
				}
			}
		};
	}

	/**
	 * Called from worker threads; any state other than the three known ones is dropped.
	 */
	public void handleState(OBFileDownloadTask downloadTask, int state) {
		switch (state) {
		case DOWNLOAD_COMPLETE:
		case DOWNLOAD_FAILED:
		case DOWNLOAD_STARTED:
			mHandler.obtainMessage(state, downloadTask).sendToTarget();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the task and returns it to the pool for reuse.
	 */
	void recycleTask(OBFileDownloadTask downloadTask) {
		downloadTask.recycle();
		mDownloadTaskQueue.offer(downloadTask);
	}

	public static OBFileDownloadManager getInstance() {
		return sInstance;
	}

	/**
	 * Returns null for invalid arguments, for a duplicate, or when the target already exists; in
	 * that last case the completion callback still fires.
	 */
	public static OBFileDownloadTask startDownload(String requestUrl,
			String targetFileName, boolean ignoreCached, FileDownloadCallback callback) {
		if (requestUrl == null || requestUrl.length() == 0
				|| targetFileName == null || targetFileName.length() == 0
				|| callback == null) {
			return null;
		}

		// A snapshot of the waiting runnables; a request is a duplicate only if the URL and file
		// name are equal and the callback is the same object.
		Runnable[] runnables = new Runnable[sInstance.mDownloadWorkQueue.size()];
		sInstance.mDownloadWorkQueue.toArray(runnables);
		int len = runnables.length;

		// 避免重复请求
		for (int j = 0; j < len; ++j) {
			// The cast relies on every queued runnable being a FileDownloadRunnable.
			FileDownloadRunnable currentDownloadRunnable = (FileDownloadRunnable) runnables[j];
			if (currentDownloadRunnable != null) {
				if (currentDownloadRunnable.Task().getTaskUrl()
						.equals(requestUrl)
						&& currentDownloadRunnable.Task().getFileName()
								.equals(targetFileName)
						&& currentDownloadRunnable.Task().getTaskDelegate() == callback) {
					return null;
				}
			}
		}

		// poll returns null when no recycled task is available.
		OBFileDownloadTask downloadTask = (OBFileDownloadTask) sInstance.mDownloadTaskQueue
				.poll();

		if (null == downloadTask) {
			downloadTask = new OBFileDownloadTask();
		}

		downloadTask.initializeDownloaderTask(sInstance, requestUrl,
				targetFileName, callback);

		if (ignoreCached) {
			// delete existing file
			OBFileSysUtil.deleteFile(targetFileName);
		} else {
			// check if exist
			if (OBFileSysUtil.isDirFileExist(targetFileName)) {
				// The completion message recycles this task once the callback has run, so nothing
				// is submitted to the pool.
				sInstance.handleState(downloadTask,
						OBFileDownloadManager.DOWNLOAD_COMPLETE);
				return null;
			}
		}

		sInstance.mDownloadThreadPool.execute(downloadTask
				.getDownloadRunnable());

		return downloadTask;
	}

	/**
	 * Acts only when the given URL matches the task's URL; it interrupts the thread running the
	 * task and drops the runnable if it has not started.
	 */
	public static void removeDownload(OBFileDownloadTask task, String downLoadUrl) {
		if (task != null) {
			String taskUrl = task.getTaskUrl();
			if (taskUrl != null && taskUrl.equals(downLoadUrl)) {
					synchronized (sInstance) {	
						Thread thread = task.getCurrentThread();
						if (thread != null) {
							thread.interrupt();
						}
					}

				sInstance.mDownloadThreadPool.remove(task.getDownloadRunnable());
			}
		}
	}

	/**
	 * Covers only the runnables still waiting in the work queue, taken as a snapshot.
	 */
	public static void cancelAll() {
		Runnable[] taskArray = new Runnable[sInstance.mDownloadWorkQueue
				.size()];

		sInstance.mDownloadWorkQueue.toArray(taskArray);

		int taskArraylen = taskArray.length;

		synchronized (sInstance) {
			for (int taskArrayIndex = 0; taskArrayIndex < taskArraylen; taskArrayIndex++) {
				OBFileDownloadTask task = ((FileDownloadRunnable) taskArray[taskArrayIndex]).Task();
				Thread thread = task.mThreadThis;
				if (null != thread) {
					thread.interrupt();
				}
				// A task is recycled only if its runnable was still queued, so a task a thread has
				// just taken is not reset under it.
				if (sInstance.mDownloadThreadPool.remove(taskArray[taskArrayIndex])) {
					sInstance.recycleTask(task);
				}
			}
		}
	}

	/**
	 * All three methods run on the main thread.
	 */
	public interface FileDownloadCallback {
		public abstract void onDownloadComplete(String url, String fileName);
		public abstract void onDownloadStart(String url);
		public abstract void onDownloadFailed(String url, int download_error, int connect_error);
	}
}
