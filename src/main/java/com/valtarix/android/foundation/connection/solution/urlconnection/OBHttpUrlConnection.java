/*
 * Runs a single blocking HTTP GET or POST through HttpURLConnection and streams each stage of the
 * response to an IHttpSolution callback. The public requestData overloads fill an HttpParam and
 * pass it to _httpRequest, which maps the URL, may reroute it to an IP URL from OBIPRouter, adds
 * Host, Cookie and Referer headers, writes any POST body, then reports the status, headers, body
 * stream and completion in that order. Another thread can stop a request with cancelRequest or
 * setCancelFlag, which are checked between stages. An instance serves one request at a time, and
 * its fields hold that request's state.
 */
package com.valtarix.android.foundation.connection.solution.urlconnection;

import android.os.Handler;
import android.text.TextUtils;

import com.valtarix.android.foundation.JarConfig;
import com.valtarix.android.foundation.JarNotify;
import com.valtarix.android.foundation.connection.OBCookieManager;
import com.valtarix.android.foundation.connection.OBHostDelegate;
import com.valtarix.android.foundation.connection.OBSniffer;
import com.valtarix.android.foundation.connection.OBUrlEncodeFormHelper;
import com.valtarix.android.foundation.connection.httpdns.OBIPRouter;
import com.valtarix.android.foundation.connection.solution.IHttpSolution;
import com.valtarix.android.foundation.utility.QLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class OBHttpUrlConnection {
	private static final String TAG = "HttpDNS";

	private static final boolean REPORT_SPEED_USE_ORIGIN_URL = true;

	/**
	 * 8 * 1024 * 1024 = 8388608 bytes; the raw byte[] overload rejects larger bodies.
	 */
	private static final int POST_DATA_MAX_LEN = 1024 * 1024 * 8;// 8M

	static {
		// Turns off redirect following for every HttpURLConnection in the process, so 3xx
		// responses reach the callback instead of being followed.
		HttpURLConnection.setFollowRedirects(false);
	}

	private IHttpSolution mSolutionCallback = null;

	/**
	 * Set on each request from the router result, and null when the router returned no entry for
	 * the URL.
	 */
	protected String mCurrentRouterTag = null;

	/**
	 * Not volatile and only read at the start of _httpRequest, so a second call made while a
	 * request runs is dropped silently.
	 */
	private boolean mIsConnectionRunning = false;

	private volatile boolean mIsConnectionCancelled = false;

	private volatile HttpURLConnection mUrlConnection = null;

	/**
	 * Reset to 0 when a request starts; -2, -8 or -9 is set by the matching catch, and a cancel
	 * forces it back to 0 in finally.
	 */
	private int mConnectionError = -11;

	/**
	 * Stays at its previous value if the request fails before a response code is read, and that
	 * value goes into the speed report.
	 */
	private String mHttpStatusCode = "200";// 默认为正确

	private long startTime = 0;

	private long headerTime = 0;

	private long dataTime = 0;

	private int mRecvSize = 0;

	public OBHttpUrlConnection(IHttpSolution solution) {
		mSolutionCallback = solution;
	}

	/**
	 * Disconnecting the live connection makes the blocked call in _httpRequest throw, and because
	 * the flag is already set, finally clears the error so onConnectFailed is not fired.
	 */
	public void cancelRequest() {
		mIsConnectionCancelled = true;
		abortRequest();
	}

	/**
	 * Only sets the flag, so a blocking read or write continues until the next flag check in
	 * _httpRequest.
	 */
	public void setCancelFlag() {
		mIsConnectionCancelled = true;
		return;
	}

	public boolean isRequestRunning() {
		return mIsConnectionRunning;
	}

	public boolean isRequestCancaled() {
		return mIsConnectionCancelled;
	}

	public void abortRequest() {
		// Copies the volatile field into a local so a concurrent finally block that nulls it
		// cannot cause a NullPointerException between the check and disconnect().
		HttpURLConnection conn = mUrlConnection;
		if (conn != null) {
			conn.disconnect();
		}
		return;
	}

	public String getCurrentRouterTag() {
		return mCurrentRouterTag;
	}

	public int getLastConnectionError() {
		return mConnectionError;
	}

	/**
	 * Overwrites the byte count passed in the speed report; nothing in this class sets it itself.
	 */
	public void setRecvSize(int size) {
		mRecvSize = size;
		return;
	}

	/**
	 * Returns true once the request has been run on the calling thread, even if it failed or was
	 * skipped because another request was running; only an empty URL gives false.
	 */
	public boolean requestData(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		HttpParam param = new HttpParam();
		param.mPoolMode = JarConfig.__pool_mode_connection;
		param.mHttpMethod = HttpParam.HTTP_GET;
		param.mUrl = url;
		_httpRequest(param);
		return true;
	}

	public boolean requestData(String url, Hashtable<String, String> headers) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		HttpParam param = new HttpParam();
		param.mPoolMode = JarConfig.__pool_mode_connection;
		param.mHttpMethod = HttpParam.HTTP_GET;
		param.mUrl = url;
		param.mHeaders = headers;
		_httpRequest(param);
		return true;
	}

	public boolean requestData(String url, Hashtable<String, String> headers, Hashtable<String, String> postPair) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		HttpParam param = new HttpParam();
		param.mPoolMode = JarConfig.__pool_mode_connection;
		param.mHttpMethod = HttpParam.HTTP_POST;
		param.mUrl = url;
		param.mHeaders = headers;
		param.mPostNamePair = postPair;
		_httpRequest(param);
		return true;
	}

	public boolean requestData(String url, Hashtable<String, String> headers, byte[] postData) {
		if (TextUtils.isEmpty(url) || postData == null || postData.length > POST_DATA_MAX_LEN) {
			return false;
		}
		HttpParam param = new HttpParam();
		param.mPoolMode = JarConfig.__pool_mode_connection;
		param.mHttpMethod = HttpParam.HTTP_POST;
		param.mUrl = url;
		param.mHeaders = headers;
		param.mPostData = postData;
		_httpRequest(param);
		return true;
	}

	public boolean requestData(String url, Hashtable<String, String> headers, Hashtable<String, String> postPair,
			Hashtable<String, LocalFileParam> localFiles, Handler handler) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		HttpParam param = new HttpParam();
		param.mPoolMode = JarConfig.__pool_mode_connection;
		param.mHttpMethod = HttpParam.HTTP_POST;
		param.mUrl = url;
		param.mHeaders = headers;
		param.mPostNamePair = postPair;
		param.mLocalFiles = localFiles;
		_httpRequest(param, handler);
		return true;
	}

	private String getHost(String url) {
		String host = "";
		int firstPos = 0;
		if (url.startsWith("http://")) {
			firstPos = 7;
		} else if (url.startsWith("https://")) {
			firstPos = 8;
		} else {
			return host;
		}
		int index = url.indexOf("/", firstPos);
		if (index > firstPos) {
			if (firstPos > 0) {
				return url.substring(firstPos, index);
			}
		}
		return host;
	}

	private void _httpRequest(HttpParam param) {
		_httpRequest(param, null);
	}

	/**
	 * Mutates the caller's header table, which gains any Host, Cookie and Referer entries added
	 * below.
	 */
	private void _httpRequest(HttpParam param, Handler handler) {
		if (mIsConnectionRunning) {
			return;
		}
		if (param.mHeaders == null) {
			param.mHeaders = new Hashtable<String, String>();
		}
		Hashtable<String, String> headers = new Hashtable<String, String>();
		try {
			mIsConnectionRunning = true;
			mIsConnectionCancelled = false;
			mConnectionError = 0;
			String originUrl = OBHostDelegate.urlMapping(param.mUrl);
			if (OBSniffer.shared().is_service_running()) {
				OBSniffer.shared().punch("url map : " + param.mUrl + " => " + originUrl);
			}
			String ipUrl = originUrl;
			// A non-null result supplies the IP-based URL to connect to, the host name to send,
			// and a router tag.
			OBIPRouter.IPRouterPair result = OBIPRouter.INSTANCE.getHttpDNSValue(originUrl);
			if (result != null) {
				QLog.dd(TAG, "ORIGIN: " + originUrl);
				ipUrl = result.ipUrl;
				QLog.dd(TAG, "ROUTER: " + ipUrl);
				mCurrentRouterTag = result.thisRouterTag;
			} else {
				QLog.dd(TAG, "NOT SUPPORT DNS: " + getHost(originUrl));
				mCurrentRouterTag = null;
			}
			if (OBSniffer.shared().is_service_running()) {
				OBSniffer.shared().punch("after ip router : " + ipUrl);
			}

			// set host header, then cookie
			if (result != null) {
				// The routed URL may carry a different host, so the router's host is sent as the
				// Host header.
				param.mHeaders.put("Host", result.host);
			}
			String cookie = param.mHeaders.get("Cookie");
			// A Cookie supplied by the caller is kept; otherwise the stored cookie for the
			// connected host is added.
			if (cookie == null) {
				int cookie_first_pos = ipUrl.indexOf("://") + 3;
				int cookie_end_pos = ipUrl.indexOf("/", cookie_first_pos + 1);
				if (cookie_end_pos > cookie_first_pos) {
					if (cookie_first_pos > 3) {
						cookie = OBCookieManager.getCookieByHost(ipUrl.substring(cookie_first_pos, cookie_end_pos));
						if (cookie != null) {
							param.mHeaders.put("Cookie", cookie);
						}
					}
				}
			}
			if (JarConfig.__referer_token != null && JarConfig.__referer_token.length() > 0) {
				// The configured referer replaces any Referer the caller passed.
				param.mHeaders.put("Referer", JarConfig.__referer_token);
			}
			// do request
			if (OBSniffer.shared().is_service_running()) {
				OBSniffer.shared().punch("get url:" + ipUrl);
			}
			mUrlConnection = (HttpURLConnection) new URL(ipUrl).openConnection();
			mUrlConnection.setConnectTimeout(15000);
			mUrlConnection.setReadTimeout(15000);
			mUrlConnection.setInstanceFollowRedirects(false);

			if (mIsConnectionCancelled) {
				return;
			}

			if (mUrlConnection instanceof HttpsURLConnection) {
			}

			// prepare request param
			if (param.mHttpMethod == HttpParam.HTTP_POST) {
				mUrlConnection.setDoOutput(true);
				mUrlConnection.setRequestMethod("POST");
			}
			if (param.mHeaders != null && param.mHeaders.size() > 0) {
				Iterator<String> iter = param.mHeaders.keySet().iterator();
				while (iter.hasNext()) {
					String name = iter.next();
					if (name != null) {
						mUrlConnection.setRequestProperty(name, param.mHeaders.get(name));
						if (OBSniffer.shared().is_service_running()) {
							OBSniffer.shared().punch("get header:\n" + name + "=" + param.mHeaders.get(name));
						}
					}
				}
			}

			if (param.mHttpMethod == HttpParam.HTTP_POST) {
				// -1 means raw bytes, 0 means name pairs only, 1 means every file has encodeMethod
				// 1, and 2 means any other mix; files override pairs, so three files with two
				// using method 1 give flags 2 and select multipart.
				int postMethod = -1;
				if (param.mPostNamePair != null && param.mPostNamePair.size() > 0) {
					postMethod = 0;
				}
				if (param.mLocalFiles != null && param.mLocalFiles.size() > 0) {
					int flags = 0;
					Iterator<String> iter = param.mLocalFiles.keySet().iterator();
					while (iter.hasNext()) {
						LocalFileParam value = param.mLocalFiles.get(iter.next());
						if (value.encodeMethod == 1) {
							flags++;
						}
					}
					if (flags == param.mLocalFiles.size()) {
						postMethod = 1;
					} else {
						postMethod = 2;
					}
				}
				switch (postMethod) {
				case -1: {

				}
					break;
				case 0: {

				}
					break;
				case 1: {
					mUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					if (OBSniffer.shared().is_service_running()) {
						OBSniffer.shared().punch("\n get header: Content-Type = application/x-www-form-urlencoded");
					}
				}
					break;
				case 2: {
					mUrlConnection.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=------ANDROID-MULTIPART-DATA------");
					if (OBSniffer.shared().is_service_running()) {
						OBSniffer.shared().punch(
								"\n get header: Content-Type = multipart/form-data; boundary=------ANDROID-MULTIPART-DATA------");
					}
				}
					break;
				default:
					break;
				}

				// Content-Type must be set before connect(), because request properties cannot
				// change once the connection is open.
				mUrlConnection.connect();
				OutputStream os = mUrlConnection.getOutputStream();
				switch (postMethod) {
				case -1: {
					os.write(param.mPostData);
				}
					break;
				case 0: {
					OBUrlEncodeFormHelper.writeUrlEncodedForm(os, param.mPostNamePair);
				}
					break;
				case 1: {
					OBUrlEncodeFormHelper
							.writeUrlEncodedFormBase64(this, os, param.mPostNamePair, param.mLocalFiles, handler);
				}
					break;
				case 2: {
					OBUrlEncodeFormHelper.writeLargeFileMultiPartForm(this, mUrlConnection, param.mPostNamePair,
							param.mLocalFiles, handler);
				}
					break;
				default:
					break;
				}
				os.flush();
				os.close();
			}

			// A cancel during the body upload stops the request here, before the response code is
			// awaited.
			if (mIsConnectionCancelled) {
				mUrlConnection.disconnect();
				return;
			}
			if (JarConfig.__report_interface_speed) {
				// Timing starts just before waiting for the response, so header time excludes
				// connection setup and upload.
				startTime = System.currentTimeMillis();
				headerTime = startTime;
				dataTime = startTime;
			}

			int resCode = mUrlConnection.getResponseCode();
			mHttpStatusCode = String.valueOf(resCode);
			if (OBSniffer.shared().is_service_running()) {
				OBSniffer.shared().punch("Http Status Code : " + mHttpStatusCode);
			}

			if (mIsConnectionCancelled) {
				return;
			}

			// notify java http status code
			if (mSolutionCallback != null) {
				mSolutionCallback.onRecvHttpStatusCode(resCode);
			}

			// recv the http headers (first value of each)
			Map<String, List<String>> hk = mUrlConnection.getHeaderFields();
			Iterator<String> iter = hk.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				if (key != null) {
					headers.put(key, hk.get(key).get(0));
				}
			}

			// save cookies
			cookie = headers.get("Set-Cookie");
			if (cookie != null && ipUrl != null) {
				// Cookies are stored under the host of the routed URL, using the same slicing as
				// the lookup above, so later requests to the same routed host send them back.
				int cookie_first_pos = ipUrl.indexOf("://") + 3;
				int cookie_end_pos = ipUrl.indexOf("/", cookie_first_pos + 1);
				if (cookie_end_pos > cookie_first_pos) {
					OBCookieManager.setCookie(ipUrl.substring(cookie_first_pos, cookie_end_pos), cookie);
				}
			}
			if (JarConfig.__report_interface_speed) {
				headerTime = System.currentTimeMillis();
			}
			if (mIsConnectionCancelled) {
				return;
			}

			// notify java http headers
			if (mSolutionCallback != null) {
				mSolutionCallback.onRecvHttpHeader(headers);
			}

			// recv the http data
			BufferedInputStream bf = null;
			// Responses of 300 or higher, including redirects that are never followed, are read
			// from the error stream.
			if (resCode < 300) {
				bf = new BufferedInputStream(mUrlConnection.getInputStream());
			} else {
				bf = new BufferedInputStream(mUrlConnection.getErrorStream());
			}
			if (mIsConnectionCancelled) {
				return;
			}
			// notify java http data
			if (mSolutionCallback != null) {
				// The callback must consume the stream during this call, because finally
				// disconnects the connection as soon as _httpRequest returns.
				mSolutionCallback.onRecvHttpData(bf);
			}

			// read end
			if (mIsConnectionCancelled) {
				return;
			}
			// Set even when speed reporting is off; the report uses headerTime - startTime as the
			// header phase and dataTime - headerTime as the body phase.
			dataTime = System.currentTimeMillis();
			// notify callback
			if (mSolutionCallback != null) {
				mSolutionCallback.onRecvComplete();
			}
		} catch (MalformedURLException e) {
			mConnectionError = -2;
			if (OBSniffer.shared().is_service_running()) {
				OBSniffer.shared().punch(e.toString());
			}
			e.printStackTrace();
		} catch (IOException e) {
			mConnectionError = -8;
			if (OBSniffer.shared().is_service_running()) {
				OBSniffer.shared().punch(e.toString());
			}
			e.printStackTrace();
		} catch (Exception e) {
			mConnectionError = -9;
			if (OBSniffer.shared().is_service_running()) {
				OBSniffer.shared().punch(e.toString());
			}
			e.printStackTrace();
		} catch (AssertionError e) {
			mConnectionError = -9;
			if (OBSniffer.shared().is_service_running()) {
				OBSniffer.shared().punch(e.toString());
			}
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early cancel returns, so the connection is always
			// released and the running flag cleared.
			if (mUrlConnection != null) {
				mUrlConnection.disconnect();
				mUrlConnection = null;
			}
			mIsConnectionRunning = false;
			if (mIsConnectionCancelled) {
				// A cancel is not treated as a failure, even when disconnect caused an IOException
				// that set -8.
				mConnectionError = 0;
			}
			if (JarConfig.__report_interface_speed && JarNotify.bossReportListener() != null) {
				JarNotify.bossReportListener().onSpeedReportEvent((REPORT_SPEED_USE_ORIGIN_URL ? param.mUrl : param.mUrl),
						headerTime - startTime, dataTime - headerTime, mRecvSize, (mConnectionError == 0 ? true : false),
						headers, mHttpStatusCode);
			}
			// onConnectFailed is only called when the request ended in an error and was not
			// cancelled; a normal completion gets onRecvComplete instead.
			if (mSolutionCallback != null && mConnectionError != 0) {
				mSolutionCallback.onConnectFailed(mConnectionError);
			}
		}
	}

	/**
	 * One request's inputs, built by a requestData overload; mHttpMethod selects GET or POST, and
	 * the POST body comes from mPostData, mPostNamePair or mLocalFiles.
	 */
	protected static class HttpParam {
		public static final int HTTP_GET = 0;
		public static final int HTTP_POST = 1;
		public boolean mPoolMode = false;
		public int mHttpMethod = HTTP_GET;
		public String mUrl;
		public Hashtable<String, String> mHeaders;
		public Hashtable<String, String> mPostNamePair;
		public byte[] mPostData;
		public Hashtable<String, LocalFileParam> mLocalFiles;
	}
}
