/*
 * Groups the message classes that are passed between the WebSockets master and its writer, as
 * plain public fields with no behaviour. Each kind of frame or event has its own nested class, so
 * the receiver can tell them apart by their type.
 */
package com.valtarix.android.foundation.connection.websocket;

import com.valtarix.android.foundation.connection.apache.NameValuePair;

import java.util.List;

/**
 * Messages the WebSockets master (foreground thread) forwards to WebSocketWriter, and those the
 * writer sends back to it.
 */
public class WebSocketMessage {

    /**
     * Asks the writer to quit its looper.
     */
    public static class Quit {
    }

    /**
     * The opening handshake the client sends.
     */
    public static class ClientHandshake {
        public String mHost;
        /**
         * Defaults to the root path when the caller sets none.
         */
        public String mPath = "/";
        public String mQuery;
        public String mOrigin;
        public String[] mSubprotocols;
        /**
         * Extra header lines for the handshake, one name and value each.
         */
        public List<NameValuePair> mHeaderList;
    }

    /**
     * The socket was lost.
     */
    public static class ConnectionLost {
    }

    /**
     * An error while handling a message.
     */
    public static class Error {
        /**
         * The exception that caused this error, as it was passed to the constructor.
         */
        public Exception mException;

        public Error(Exception e) {
            mException = e;
        }
    }

    public static class TextMessage {
        public String mPayload;
    }

    /**
     * A text message already encoded as UTF-8.
     */
    public static class RawTextMessage {
        public byte[] mPayload;
    }

    public static class BinaryMessage {
        public byte[] mPayload;
    }

    /**
     * A close frame; a code of 0 or less sends it without payload.
     */
    public static class Close {
        /**
         * Defaults to -1, so a close with no code set has no payload.
         */
        public int mCode = -1;
        public String mReason;
    }

    public static class Ping {
        public byte[] mPayload;
    }

    public static class Pong {
        public byte[] mPayload;
    }
}
