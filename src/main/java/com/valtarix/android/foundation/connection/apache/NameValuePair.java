/*
 * A read-only pairing of a name with its value.
 */
package com.valtarix.android.foundation.connection.apache;

/**
 * A name and its value, such as one extra header line of a WebSocket handshake.
 */
public interface NameValuePair {

	String getName();

	String getValue();
}
