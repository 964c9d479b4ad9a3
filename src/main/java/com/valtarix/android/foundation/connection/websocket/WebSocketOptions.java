/*
 * Holds the frame and message payload limits of a WebSockets connection, and whether client frames
 * are masked. Only getters are shown here.
 */
package com.valtarix.android.foundation.connection.websocket;

/**
 * Limits and framing choices of a WebSockets connection.
 */
public class WebSocketOptions {

    /**
     * Both payload limits default to 128 KiB (131072 bytes).
     */
    private int mMaxFramePayloadSize = 128 * 1024;
    private int mMaxMessagePayloadSize = 128 * 1024;
    private boolean mMaskClientFrames = true;

    public int getMaxFramePayloadSize() {
        return mMaxFramePayloadSize;
    }

    public int getMaxMessagePayloadSize() {
        return mMaxMessagePayloadSize;
    }

    /**
     * A client must mask its frames (RFC 6455), so this is true by default.
     */
    public boolean getMaskClientFrames() {
        return mMaskClientFrames;
    }
}
