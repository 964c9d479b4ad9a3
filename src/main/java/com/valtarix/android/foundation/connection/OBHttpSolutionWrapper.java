/*
 * Forwards request, cancel and status calls to an HTTP engine chosen by
 * JarConfig.__http_engine_type. Only type 1 is handled, which creates an OBHttpUrlConnection; with
 * any other type the request methods do nothing. In that case the getters return false, "" or 0.
 * Each method except setCancelFlag tests the engine type again on every call rather than checking
 * whether an engine was built.
 */
package com.valtarix.android.foundation.connection;

import android.os.Handler;

import com.valtarix.android.foundation.JarConfig;
import com.valtarix.android.foundation.connection.solution.IHttpSolution;
import com.valtarix.android.foundation.connection.solution.urlconnection.LocalFileParam;
import com.valtarix.android.foundation.connection.solution.urlconnection.OBHttpUrlConnection;

import java.util.Hashtable;

/*
 * Engine type 0 means unset, 1 selects the HttpURLConnection engine.
 */
public class OBHttpSolutionWrapper {

	private OBHttpUrlConnection mUrlConnection = null;

	public OBHttpSolutionWrapper(IHttpSolution ihs) {
		// For any type other than 1, mUrlConnection stays null.
		if (JarConfig.__http_engine_type != 0) {
			if (JarConfig.__http_engine_type == 1) {
				mUrlConnection = new OBHttpUrlConnection(ihs);
			}
		}
	}

	public void cancelRequest() {
		if (JarConfig.__http_engine_type != 0) {
			if (JarConfig.__http_engine_type == 1) {
				// mUrlConnection is dereferenced without a null check. This relies on the engine
				// type still being 1, as it was when this wrapper was built.
				mUrlConnection.cancelRequest();
			}
		}
	}

	public void setCancelFlag() {
		// This method checks the engine object rather than the type, so it does nothing whenever
		// no engine was built.
		if (mUrlConnection != null) {
			mUrlConnection.setCancelFlag();
		}
	}
	
	public boolean isRequestRunning() {
		if (JarConfig.__http_engine_type != 0) {
			if (JarConfig.__http_engine_type == 1) {
				return mUrlConnection.isRequestRunning();
			}
		}
		return false;
	}

	public void abortRequest() {
		if (JarConfig.__http_engine_type != 0) {
			if (JarConfig.__http_engine_type == 1) {
				mUrlConnection.abortRequest();
			}
		}
	}

	public String getCurrentRouterTag() {
		if (JarConfig.__http_engine_type != 0) {
			if (JarConfig.__http_engine_type == 1) {
				return mUrlConnection.getCurrentRouterTag();
			}
		}
		// With no engine, the router tag is "" and the connection error is 0, the same value as
		// EErrorNone.
		return "";
	}
	
	public int getLastConnectionError() {
		if (JarConfig.__http_engine_type != 0) {
			if (JarConfig.__http_engine_type == 1) {
				return mUrlConnection.getLastConnectionError();
			}
		}
		return 0;
	}

	public void setRecvSize(int size) {
		if (JarConfig.__http_engine_type != 0) {
			if (JarConfig.__http_engine_type == 1) {
				mUrlConnection.setRecvSize(size);
			}
		}
	}

	/**
	 * Each requestData overload passes its arguments unchanged to the matching engine overload.
	 */
	public void requestData(String urlString) {
		if (JarConfig.__http_engine_type != 0) {
			if (JarConfig.__http_engine_type == 1) {
				mUrlConnection.requestData(urlString);
			}
		}
	}

	public void requestData(String urlString, Hashtable<String, String> headers) {
		if (JarConfig.__http_engine_type != 0) {
			if (JarConfig.__http_engine_type == 1) {
				mUrlConnection.requestData(urlString, headers);
			}
		}
	}

	public void requestData(String urlString, Hashtable<String, String> headers,
			Hashtable<String, String> params) {
		if (JarConfig.__http_engine_type != 0) {
			if (JarConfig.__http_engine_type == 1) {
				mUrlConnection.requestData(urlString, headers, params);
			}
		}
	}

	public void requestData(String urlString, Hashtable<String, String> headers,
			byte[] body) {
		if (JarConfig.__http_engine_type != 0) {
			if (JarConfig.__http_engine_type == 1) {
				mUrlConnection.requestData(urlString, headers, body);
			}
		}
	}

	public void requestData(String urlString, Hashtable<String, String> headers,
			Hashtable<String, String> params,
			Hashtable<String, LocalFileParam> fileParam, Handler fileUploadHandler) {
		if (JarConfig.__http_engine_type != 0) {
			if (JarConfig.__http_engine_type == 1) {
				mUrlConnection.requestData(urlString, headers, params, fileParam,
						fileUploadHandler);
			}
		}
	}
}
