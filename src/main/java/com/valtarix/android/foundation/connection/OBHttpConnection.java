/*
 * Constants shared by the connection classes. Error codes are zero for none and negative
 * otherwise, and both timeouts are in milliseconds.
 */
package com.valtarix.android.foundation.connection;

public abstract class OBHttpConnection {
    public static final int EErrorNone = 0;
    public static final int EErrorNotConnectedToInternet = -1;
    public static final int EErrorBadRequest = -2;
    public static final int EErrorBadServer = -3;
    public static final int EErrorGzipException = -4;
    public static final int EErrorExceptionTimeout = -5;
    public static final int EErrorExceptionClientProtocol = -6;
    public static final int EErrorExceptionUnknownHost = -7;
    public static final int EErrorExceptionIO = -8;
    public static final int EErrorException = -9;
    public static final int EErrorSSLException = -10;
    public static final int EErrorUnknown = -11;
    /**
     * 15 * 1000 ms is 15 seconds.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 15 * 1000;
    public static final int DEFAULT_SOCKET_TIMEOUT = 15 * 1000;
}
