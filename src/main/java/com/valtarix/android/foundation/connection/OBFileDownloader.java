/*
 * Downloads one URL into one file at a time through OBHttpSolutionWrapper, implementing
 * IHttpSolution so the connection reports status, headers, body and completion back here. Non-null
 * mUrl and mPathName mark the downloader as busy. Each path that ends a download (bad status,
 * write error, completion, connect failure) clears them along with the delegate, so a new
 * downloadFile is accepted afterwards. The body is streamed into a ".tmp" file and renamed to the
 * target only when writing succeeds. Failures are reported with a FileDld_* type and an
 * OBHttpConnection connect error.
 */
package com.valtarix.android.foundation.connection;

import com.valtarix.android.foundation.connection.solution.IHttpSolution;
import com.valtarix.android.foundation.utility.OBFileSysUtil;
import com.valtarix.android.foundation.utility.OBFileWriter;

import java.io.InputStream;
import java.util.Hashtable;

public class OBFileDownloader implements IHttpSolution {

    /**
     * Values kept in mErrorCode and returned by getLastError. 0 means no error.
     */
    public static final int FileDld_ErrorNone = 0;
    public static final int FileDld_Exception = 1;
    public static final int FileDld_ServerError = 2;
    public static final int FileDld_ClientError = 3;
    public static final int FileDld_FileError = 4;
    public static final int FileDld_Unknown = 5;

    public interface TPFileDownloadCallback {
        public void onRequestComplete(String urlString, String fileName);
        public void onReqeustFailed(String urlString, int type, int connectError);
    }

    private OBHttpSolutionWrapper mConnection = null;
    private TPFileDownloadCallback mDelegate = null;
    private String mUrl = null;
    private String mPathName = null;
    private int mErrorCode = 0;

    public OBFileDownloader(final TPFileDownloadCallback listener) {
        // The assert is only checked when assertions are enabled.
        assert (listener != null);
        mConnection = new OBHttpSolutionWrapper(this);
        mDelegate = listener;
    }

    public void setDownloadDelegate(final TPFileDownloadCallback listener) {
        mDelegate = listener;
    }

    /**
     * Returns true only for non-empty arguments on an idle downloader. A busy one rejects the call
     * without queuing it. mErrorCode is reset before the request starts, so a previous failure
     * does not carry over.
     */
    public boolean downloadFile(final String urlString, final String filePath) {
        boolean res = false;
        if (urlString != null && urlString.length() != 0 && filePath != null && filePath.length() != 0) {
            if (mUrl != null || mPathName != null) {
                // Reject if the downloader is busy now
                res = false;
            } else {
                mUrl = urlString;
                mPathName = filePath;
                mErrorCode = FileDld_ErrorNone;
                mConnection.requestData(urlString);
                res = true;
            }
        }
        return res;
    }

    public void cancelDownload() {
        // The delegate is dropped first, so callbacks that arrive after cancelling reach no
        // listener.
        mDelegate = null;
        mConnection.cancelRequest();
        mUrl = null;
        mPathName = null;
    }

    public int getLastError() {
        return mErrorCode;
    }
    /*
     * callback methods
     */
    @Override
    public void onRecvHttpStatusCode(int statusCode) {
        // Any status other than 200 ends the download. For example, 503 maps to ServerError, 404
        // to ClientError, and 204 or 302 to Unknown. The failure is reported with connect error
        // EErrorNone, and the state is cleared.
        if (statusCode != 200) {
            if (statusCode >= 500) {
                mErrorCode = FileDld_ServerError;
            } else if (statusCode >= 400) {
                mErrorCode = FileDld_ClientError;
            } else {
                mErrorCode = FileDld_Unknown;
            }
            mConnection.cancelRequest();

            if (mDelegate != null) {
                mDelegate.onReqeustFailed(mUrl, mErrorCode, OBHttpConnection.EErrorNone);
            }
            mUrl = null;
            mPathName = null;
            mDelegate = null;
        }
    }

    @Override
    public void onRecvHttpHeader(Hashtable<String, String> headers) {
    }

    @Override
    public void onRecvHttpData(InputStream input) {
        byte[] buff = new byte[8192];
        // For example, "/data/a.png" is written as "/data/a.png.tmp". A leftover temp file is
        // removed first, and the target path is touched only by the rename after the whole stream
        // was written.
        String tempFilePath = mPathName + ".tmp";
        OBFileWriter fileWriter;
        OBFileSysUtil.removeFileAtPath(tempFilePath);
        try {
            fileWriter = new OBFileWriter();
            fileWriter.open(tempFilePath);

            int bytesRead = 0;
            // Copies in 8 KiB chunks until read returns -1.
            while ((bytesRead = input.read(buff)) != -1) {
                fileWriter.write(buff, 0, bytesRead);
            }
            fileWriter.close();
        } catch (Exception e) {
            // An exception from open, read, write or close is reported as FileDld_FileError.
            mErrorCode = FileDld_FileError;
        }

        if (mErrorCode != FileDld_ErrorNone) {
            mConnection.cancelRequest();

            if (mDelegate != null) {
                mDelegate.onReqeustFailed(mUrl, mErrorCode, OBHttpConnection.EErrorNone);
            }
            mUrl = null;
            mPathName = null;
            mDelegate = null;
        } else {
            // move the temp file into place
            OBFileSysUtil.rename(tempFilePath, mPathName);
        }
    }

    @Override
    public void onRecvComplete() {
        // Success is reported with the URL and target path. After an earlier failure the delegate
        // is already null, so nothing is sent.
        if (mDelegate != null) {
            mDelegate.onRequestComplete(mUrl, mPathName);
        }
        mUrl = null;
        mPathName = null;
        mDelegate = null;
    }

    @Override
    public void onConnectFailed(int error) {
        if (mDelegate != null) {
            // mErrorCode, normally FileDld_ErrorNone here, goes out as the type. The connection's
            // own code goes out as connectError.
            mDelegate.onReqeustFailed(mUrl, mErrorCode, error);
        }
        mUrl = null;
        mPathName = null;
        mDelegate = null;
    }

}
