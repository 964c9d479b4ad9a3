/*
 * Runs one file download task on the calling thread. It records that thread on the task, reports
 * DOWNLOAD_STARTED and runs an OBFileDownloader on the task's URL and file name. It then clears
 * the thread references.
 */
package com.valtarix.android.foundation.connection;

/**
 * The pool's unit of work for one OBFileDownloadTask: reports the start, then downloads on the
 * pool thread. Completion and failure reach the manager through the task's downloader callback.
 */
class FileDownloadRunnable implements Runnable {

	private final OBFileDownloadTask mTask;

	FileDownloadRunnable(OBFileDownloadTask task) {
		mTask = task;
	}

	OBFileDownloadTask Task() {
		return mTask;
	}

	@Override
	public void run() {
		// The thread is stored both through the setter and in mThreadThis; both are cleared in the
		// finally block.
		mTask.setDownloadThread(Thread.currentThread());
		mTask.mThreadThis = Thread.currentThread();
		try {
			mTask.handleState(OBFileDownloadManager.DOWNLOAD_STARTED);
			new OBFileDownloader(mTask).downloadFile(mTask.getTaskUrl(), mTask.getFileName());
		} finally {
			mTask.setDownloadThread(null);
			mTask.mThreadThis = null;
		}
	}
}
