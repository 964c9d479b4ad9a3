/*
 * Reads the remaining bytes of a ByteBuffer as an InputStream, advancing the buffer's position.
 * The buffer is shared, not copied, and both read methods lock on the stream.
 */
package com.valtarix.android.foundation.connection.websocket;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream {

    private final ByteBuffer buf;

    public ByteBufferInputStream(ByteBuffer buf) {
        this.buf = buf;
    }

    @Override
    public synchronized int read() {
        if (!buf.hasRemaining()) {
            return -1;
        }

        // Masking with 0xFF turns a byte such as -1 into 255, leaving -1 to mean end of stream.
        return buf.get() & 0xFF;
    }

    @Override
    public synchronized int read(byte[] bytes, int off, int len) {
        if (bytes == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > bytes.length - off) {
            throw new IndexOutOfBoundsException();
        }

        if (len == 0) {
            return 0;
        }

        // Read only what's left
        len = Math.min(buf.remaining(), len);
        // A zero-length request returned 0 above even at the end; only a non-empty request on an
        // exhausted buffer returns -1.
        if (len == 0) {
            return -1;
        }
        buf.get(bytes, off, len);
        return len;
    }
}
