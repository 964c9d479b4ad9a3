/*
 * Collects bytes in a direct ByteBuffer and grows it as the writes need. The write methods put
 * bytes at the buffer's position and call expand when a write would pass the capacity. The caller
 * then flips the buffer to send it, and clears it before the next round of writes. All writes are
 * synchronized on the stream.
 */
package com.valtarix.android.foundation.connection.websocket;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * An OutputStream over a ByteBuffer that grows by growSize (or more) when a write does not fit.
 * After the writes, flip() readies the buffer for writing to a channel.
 */
public class ByteBufferOutputStream extends OutputStream {

    /**
     * Must be positive, since expand divides by it.
     */
    private final int mGrowSize;
    private ByteBuffer mBuffer;

    public ByteBufferOutputStream(int initialSize, int growSize) {
        mGrowSize = growSize;
        mBuffer = ByteBuffer.allocateDirect(initialSize);
    }

    public ByteBuffer getBuffer() {
        return mBuffer;
    }

    public void flip() {
        mBuffer.flip();
    }

    public void clear() {
        mBuffer.clear();
    }

    public int remaining() {
        return mBuffer.remaining();
    }

    private synchronized void expand(int requestSize) {
        if (requestSize > mBuffer.capacity()) {
            ByteBuffer oldBuffer = mBuffer;
            // Rounds up to the next multiple of the grow size strictly above the request: a
            // request of 100 with 64 gives 128, and one of 128 gives 192.
            int newCapacity = ((requestSize / mGrowSize) + 1) * mGrowSize;
            mBuffer = ByteBuffer.allocateDirect(newCapacity);
            // Flipping marks the bytes written so far, and put copies them, leaving the new
            // buffer's position just after them, ready for the next write.
            oldBuffer.flip();
            mBuffer.put(oldBuffer);
        }
    }

    @Override
    public synchronized void write(int b) {
        if (mBuffer.position() + 1 > mBuffer.capacity()) {
            // Grows by at least one step of the grow size, not by one byte.
            expand(mBuffer.capacity() + 1);
        }
        mBuffer.put((byte) b);
    }

    @Override
    public synchronized void write(byte[] bytes, int off, int len) {
        if (mBuffer.position() + len > mBuffer.capacity()) {
            expand(mBuffer.position() + len);
        }
        mBuffer.put(bytes, off, len);
    }

    @Override
    public synchronized void write(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    /**
     * Writes the string as UTF-8.
     */
    public synchronized void write(String str) throws UnsupportedEncodingException {
        write(str.getBytes("UTF-8"));
    }

    /**
     * Writes CR and LF, the line end of the HTTP handshake.
     */
    public synchronized void crlf() {
        write(0x0d);
        write(0x0a);
    }
}
