/*
 * ByteArrayOutputStream that exposes its internal buffer instead of copying it out.
 */
package com.valtarix.android.foundation.connection.websocket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class NoCopyByteArrayOutputStream extends ByteArrayOutputStream {

    public NoCopyByteArrayOutputStream() {
        super();
    }

    public NoCopyByteArrayOutputStream(int size) {
        super(size);
    }

    /**
     * Reads the first count bytes of the current array; a later write that grows buf leaves this
     * stream on the old array.
     */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(buf, 0, count);
    }

    /**
     * Returns the whole backing array, often longer than size(); only the first size() bytes hold
     * written data.
     */
    public byte[] getByteArray() {
        return buf;
    }
}
