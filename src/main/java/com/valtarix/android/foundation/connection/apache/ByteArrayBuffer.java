/*
 * Collects bytes in one array that grows as needed. append copies bytes in and grows the array,
 * length counts the valid bytes, and toByteArray returns a copy of exactly those. clear only
 * resets the count, so the capacity is kept for reuse.
 */
package com.valtarix.android.foundation.connection.apache;

/**
 * A growable byte array: bytes are appended at the end, and the backing array doubles when full.
 */
public final class ByteArrayBuffer {

	private byte[] buffer;
	private int len;

	public ByteArrayBuffer(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("Buffer capacity may not be negative");
		}
		this.buffer = new byte[capacity];
	}

	public void append(final byte[] b, int off, int len) {
		if (b == null) {
			return;
		}
		// Checking off + len < 0 catches an int overflow of the sum.
		if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) < 0) || ((off + len) > b.length)) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return;
		}
		int newlen = this.len + len;
		if (newlen > this.buffer.length) {
			// Doubling keeps repeated appends cheap, and the max covers a larger append or a zero
			// capacity: capacity 4 holding 3 bytes plus 10 more grows to max(8, 13) = 13.
			byte[] newbuffer = new byte[Math.max(this.buffer.length << 1, newlen)];
			System.arraycopy(this.buffer, 0, newbuffer, 0, this.len);
			this.buffer = newbuffer;
		}
		System.arraycopy(b, off, this.buffer, this.len, len);
		this.len = newlen;
	}

	public void clear() {
		this.len = 0;
	}

	public byte[] toByteArray() {
		// A copy, so later appends do not change the returned array.
		byte[] b = new byte[this.len];
		System.arraycopy(this.buffer, 0, b, 0, this.len);
		return b;
	}

	/**
	 * Reads the backing array, so an index past length() gives a stale byte or 0, not an error
	 * (within the capacity).
	 */
	public int byteAt(int i) {
		return this.buffer[i];
	}

	/**
	 * The backing array itself; only the first length() bytes are valid.
	 */
	public byte[] buffer() {
		return this.buffer;
	}

	public int length() {
		return this.len;
	}
}
