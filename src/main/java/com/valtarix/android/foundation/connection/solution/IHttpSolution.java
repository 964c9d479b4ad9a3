/*
 * Receiver for the stages of an HTTP response: a connect failure with a solution code, status
 * code, header table, body stream and completion.
 */
package com.valtarix.android.foundation.connection.solution;

import java.io.InputStream;
import java.util.Hashtable;

public interface IHttpSolution {
    public void   onConnectFailed(int connection_solution);
    public void   onRecvHttpStatusCode(int statusCode);
    public void   onRecvHttpHeader(Hashtable<String, String> headers);
    public void   onRecvHttpData(InputStream lengthLimitedIn);
    public void   onRecvComplete();
}
