/*
 * A checked exception for the WebSockets code that carries only a message.
 */
package com.valtarix.android.foundation.connection.websocket;

public class WebSocketException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebSocketException(String message) {
        super(message);
    }
}
