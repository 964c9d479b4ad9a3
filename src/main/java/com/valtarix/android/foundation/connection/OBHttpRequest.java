/*
 * Performs a text HTTP request through OBHttpSolutionWrapper and reports the decoded body or an
 * error code to an OBHttpRequestCallback. When gzip is switched on, requests ask for it, and the
 * body is decompressed only if the response's Content-Encoding says gzip. The status, header and
 * data callbacks store the response code, charset, redirect location and body bytes in fields.
 * onRecvComplete then decides from those fields what to report: a UTF-8 or GBK string for 200, a
 * small JSON string for 301 or 302, and an error code otherwise. The body buffer is cleared after
 * each completion or connect failure.
 */
package com.valtarix.android.foundation.connection;

import android.os.Handler;

import com.valtarix.android.foundation.connection.apache.ByteArrayBuffer;
import com.valtarix.android.foundation.connection.httpdns.OBIPRouter;
import com.valtarix.android.foundation.connection.solution.IHttpSolution;
import com.valtarix.android.foundation.connection.solution.urlconnection.LocalFileParam;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class OBHttpRequest extends OBHttpConnection implements IHttpSolution 
{	
	/**
	 * mCharset starts as UTF-8. setCharset can change it, and a recognised Content-Type header
	 * overrides it.
	 */
	public static final int CHARSET_UTF8 = 0;
	public static final int CHARSET_GBK = 1;

	public interface OBHttpRequestCallback 
	{
		public void onRequestFailed(String urlString, int code);

        int onRequestComplete(String urlString, String result);
    }
	
	private OBHttpRequestCallback mRequestCallback = null;
	private OBHttpSolutionWrapper mConnection = null;
	private int mHttpResponseCode = 200;
	private boolean mIsGzipOpen = false;
	private boolean mIsGzipStream = false;
	private boolean mDeduceDataSucc = true;
	private int mCharset = 0;
	/**
	 * The buffer starts at 5 KiB and is reused across requests.
	 */
	private ByteArrayBuffer mResponseDataBuffer = new ByteArrayBuffer(5 * 1024);
	private String mRequestUrl = null;
    // redirect location
    private String mLocationUrl = null;
    private Hashtable<String, String> mHeaders = null;

	public OBHttpRequest() { 
		mConnection = new OBHttpSolutionWrapper(this); 
	}

	public OBHttpRequest(OBHttpRequestCallback callback) {
		mConnection = new OBHttpSolutionWrapper(this);
		mRequestCallback = callback;
	}
	
	public Hashtable<String, String> getResponseHeaders() {
		return mHeaders;
	}

	public void setRequestCallback(OBHttpRequestCallback callback) {
		mRequestCallback = callback;
	}
	
	public void openGzip(boolean isOpen) {
		mIsGzipOpen = isOpen;
	}
	
	public void setCharset(int charset) {
		mCharset = charset;
	}
	
	public void requestData(String urlString) {
		mRequestUrl = urlString;
		// Only the Accept-Encoding request header depends on mIsGzipOpen. Decompression is chosen
		// later from the response headers.
		if (mIsGzipOpen) {
			Hashtable<String, String> headers = new Hashtable<String, String>();
			headers.put("Accept-Encoding", "gzip");
			mConnection.requestData(urlString, headers);
		} else {
			mConnection.requestData(urlString);
		}
		
	}
	
	public void requestData(String urlString, Hashtable<String, String> headers) {
		mRequestUrl = urlString;
		if (mIsGzipOpen) {
			// When gzip is on, the caller's own headers table gets the Accept-Encoding entry added
			// to it.
			if (headers == null) {
				headers = new Hashtable<String, String>();
			}
			headers.put("Accept-Encoding", "gzip");
			mConnection.requestData(urlString, headers);
		} else {
			mConnection.requestData(urlString, headers);
		}
	}

	public void requestData(String urlString, Hashtable<String, String> headers, Hashtable<String, String> params) {
		mRequestUrl = urlString;
		if (mIsGzipOpen) {
			if (headers == null) {
				headers = new Hashtable<String, String>();
			}
			headers.put("Accept-Encoding", "gzip");
		}
		mConnection.requestData(urlString, headers, params);
	}
	
	public void requestData(String urlString, Hashtable<String, String> headers, byte[] body) {
		mRequestUrl = urlString;
		if (mIsGzipOpen) {
			if (headers == null) {
				headers = new Hashtable<String, String>();
			}
			headers.put("Accept-Encoding", "gzip");
		}
		mConnection.requestData(urlString, headers, body);
	}
	
	public void requestData(String urlString, Hashtable<String, String> headers, Hashtable<String, String> params, Hashtable<String, LocalFileParam> fileParam, Handler fileUploadHandler) {
		mRequestUrl = urlString;
		if (mIsGzipOpen) {
			if (headers == null) {
				headers = new Hashtable<String, String>();
			}
			headers.put("Accept-Encoding", "gzip");
		}
		mConnection.requestData(urlString, headers, params, fileParam, fileUploadHandler);
	}
	
	public void cancelRequest() {
		mConnection.cancelRequest();
	}

	public void setCancelFlag() {
	    mConnection.setCancelFlag();
    }

	//Callbacks
	@Override
	public void onRecvHttpStatusCode(int statusCode) {
		mHttpResponseCode = statusCode;
		// 200, 206, 301 and 302 let the body through. Any other status aborts the request and
		// drops the router entry tagged for this connection. mDeduceDataSucc is reset for each
		// response.
		if ((mHttpResponseCode != 200) && (mHttpResponseCode != 206)
				&& (mHttpResponseCode != HttpURLConnection.HTTP_MOVED_PERM)
				&& (mHttpResponseCode != HttpURLConnection.HTTP_MOVED_TEMP)) {
            mConnection.abortRequest();
            OBIPRouter.INSTANCE.removeRouterTableItemByTag(mConnection.getCurrentRouterTag());
        }
		mDeduceDataSucc = true;
	}
	
	@Override
	public void onRecvHttpHeader(Hashtable<String, String> headers) {
		if (headers != null) {
			String encType = headers.get("Content-Encoding");
			// contains also matches values such as "x-gzip".
			if (encType != null && encType.contains("gzip")) {
				mIsGzipStream = true;
			} else {
				mIsGzipStream = false;
			}
			
			String type = headers.get("Content-Type");
			if (type != null) {
				// Lowercasing with Locale.US makes "text/html; charset=GB2312" match on any device
				// locale. An unrecognised charset keeps the previous mCharset.
				type = type.toLowerCase(Locale.US);
				if (type.contains("gbk") || type.contains("gb2312")) {
					mCharset = CHARSET_GBK;
				} else if (type.contains("utf-8")) {
					mCharset = CHARSET_UTF8;
				}
			}
            // The Location header is kept for the redirect result built in onRecvComplete.
            mLocationUrl = headers.get("Location");
		}
		mHeaders = headers;
	}
	
	@Override
	public void onRecvHttpData(InputStream input) {
		if (input != null) {
			try {
				mResponseDataBuffer.clear();
				if (mIsGzipStream) {
					input = new GZIPInputStream(input);
				}
				
				byte[] buf = new byte[2048];
				int len = input.read(buf);
				// Reads until read returns -1 at end of stream.
				while (len > 0) {
					mResponseDataBuffer.append(buf, 0, len);
					len = input.read(buf);
				}
				input.close();
			} catch (Exception e) {
				// Any read or decompression error is later reported as EErrorGzipException, even
				// for a plain stream.
				mDeduceDataSucc = false;
			}
		}
	}
	
	@Override
	public void onRecvComplete() {
		if (OBSniffer.shared().is_service_running()) {
			OBSniffer.shared().punch("HTTP Completed!");
		}
		if (mRequestCallback != null) {
			// Only 200 decodes the body. A 206 passes the status check but falls through to the
			// -13 failure below.
			if (mHttpResponseCode == 200) {
				if (mDeduceDataSucc) {
					String result = null;
					try {
						if (mCharset == CHARSET_UTF8) {
                            // skip the UTF-8 byte order mark
                            int offset = 0;
                            // A leading UTF-8 byte order mark (EF BB BF) is skipped. For example,
                            // a 10-byte body that starts with it decodes 7 bytes.
                            if (mResponseDataBuffer.byteAt(0) == (byte)0xef
                                && mResponseDataBuffer.byteAt(1) == (byte)0xbb
                                && mResponseDataBuffer.byteAt(2) == (byte)0xbf) {
                                offset = 3;
                            }
							result = new String(mResponseDataBuffer.buffer(), offset, (mResponseDataBuffer.length() - offset), "UTF-8");
						} else if (mCharset == CHARSET_GBK) {
							result = new String(mResponseDataBuffer.buffer(), 0, mResponseDataBuffer.length(), "GBK");
						}
						// The decoded length is counted in characters, not bytes.
						mConnection.setRecvSize(result.length());
					} catch (Exception e) {
					}

					// A null result, from a charset code that is neither constant or from a
					// decoding exception, is reported as EErrorException.
					if (result != null) {
						if (OBSniffer.shared().is_service_running()
								&& result != null) {
							OBSniffer.shared().punch(result);
						}
						mRequestCallback.onRequestComplete(mRequestUrl, result);
					} else {
						if (OBSniffer.shared().is_service_running()) {
							OBSniffer.shared().punch(
									"notify onRequestFailed(EErrorException)");
						}
						mRequestCallback.onRequestFailed(mRequestUrl,
								EErrorException);
					}
				} else {
					if (OBSniffer.shared().is_service_running()) {
						OBSniffer.shared().punch(
								"notify onRequestFailed(EErrorGzipException)");
					}
					mRequestCallback.onRequestFailed(mRequestUrl,
							EErrorGzipException);
				}
			} else if (mHttpResponseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| mHttpResponseCode == HttpURLConnection.HTTP_MOVED_PERM) {
				String result = String.format("{\"code\":\"%d\", \"Location\":\"%s\"}", mHttpResponseCode, mLocationUrl);
				mRequestCallback.onRequestComplete(mRequestUrl, result);
			} else {
				// -13 is not one of the OBHttpConnection error constants.
				mRequestCallback.onRequestFailed(mRequestUrl, -13);
			}
		}
		// The buffer is cleared even when no callback is set.
		mResponseDataBuffer.clear();
	}
	
	@Override
	public void onConnectFailed(int error) {
		if (mRequestCallback != null) {
			mRequestCallback.onRequestFailed(mRequestUrl, error);
		}
		
		mResponseDataBuffer.clear();
	}

}
