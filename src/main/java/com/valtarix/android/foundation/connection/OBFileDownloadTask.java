/*
 * Holds the URL, file name and listener for one file download, and receives the downloader's
 * results as its TPFileDownloadCallback. Each result is turned into a numeric state and passed to
 * the manager's handleState: 2 for completion, -1 for failure, with the error codes stored first.
 * The thread reference is read and written while holding the manager object's monitor. recycle
 * clears the per-download fields so that initializeDownloaderTask can fill the instance again.
 */
package com.valtarix.android.foundation.connection;

public class OBFileDownloadTask implements OBFileDownloader.TPFileDownloadCallback {

    byte[] mImageBuffer = null;
    String mTaskUrl = null;
    String mTaskFileName = null;
    boolean mIsCached = true;
    OBFileDownloadManager.FileDownloadCallback mDelegate = null;
    OBFileDownloadManager sManager = null;
    FileDownloadRunnable mDownloadRunnable = null;

    // 该下载任务对应的线程
    Thread mCurrentThread = null;
    Thread mThreadThis;

    int mDownloadError = 0;
    int mConnectError = 0;

    public OBFileDownloadTask() {
        // The runnable is given this task. sManager starts as the shared instance until
        // initializeDownloaderTask replaces it, so the synchronized blocks below always have a
        // monitor to lock.
        mDownloadRunnable = new FileDownloadRunnable(this);
        sManager = OBFileDownloadManager.getInstance();
    }

    /**
     * init the download task
     */
    void initializeDownloaderTask(OBFileDownloadManager manager, String imageurl,
                                  String filename, OBFileDownloadManager.FileDownloadCallback listener) {
        sManager = manager;
        mTaskUrl = imageurl;
        mTaskFileName = filename;
        mDelegate = listener;
    }

    public String getTaskUrl() {
        return mTaskUrl;
    }

    public String getFileName() {
        return mTaskFileName;
    }

    public OBFileDownloadManager.FileDownloadCallback getTaskDelegate() {
        return mDelegate;
    }

    /**
     * Only the URL, file name and delegate are cleared. The error codes and thread keep their
     * values until they are set again.
     */
    public void recycle() {
        mTaskUrl = null;
        mTaskFileName = null;
        mDelegate = null;
    }

    /*
     * Sets the Thread that this instance is running on
     * @param currentThread the current Thread
     */
    public void setDownloadThread(Thread currentThread) {
        setCurrentThread(currentThread);
    }

    public void setCurrentThread(Thread thread) {
        // Both the setter and the getter lock the same manager object, so a thread reference
        // written here is the one getCurrentThread returns.
        synchronized (sManager) {
            mCurrentThread = thread;
        }
    }

    public Thread getCurrentThread() {
        synchronized (sManager) {
            return mCurrentThread;
        }
    }

    public Runnable getDownloadRunnable() {
        return mDownloadRunnable;
    }

    public void handleState(int state) {
        sManager.handleState(this, state);
    }

    public void setDownloadError(int e) {
        mDownloadError = e;
    }

    public int getDownloadError() {
        return mDownloadError;
    }

    public void setConnectError(int e) {
        mConnectError = e;
    }

    public int getConnectError() {
        return mConnectError;
    }

    /* OBFileDownloader.TPFileDownloadCallback method */
    @Override
    public void onRequestComplete(String urlString, String fileName) {
        // mTaskUrl and mTaskFileName must be set, because equals is called on them. A completion
        // for a different URL or file name leaves the state untouched.
        if (mTaskUrl.equals(urlString) && mTaskFileName.equals(fileName)) {
            // completed state
            handleState(2);
        }
    }

    @Override
    public void onReqeustFailed(String urlString, int error, int connectError) {
        // The failure callback carries no file name, so it matches on the URL alone. Both error
        // codes are stored before handleState(-1), so they are already set when the manager
        // handles the state.
        if (mTaskUrl.equals(urlString)) {
            setDownloadError(error);
            setConnectError(connectError);
            // failed state
            handleState(-1);
        }
    }
}
