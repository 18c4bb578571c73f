package com.cysato.android.websocket;

/**
 * A WebSocket call that could not be made (not connected, or the socket is closed).
 */
public class WebSocketException extends RuntimeException {
    /**
     * Unchecked, so send and connect callers need no throws clause.
     */
    public WebSocketException(String message) {
        super(message);
    }
}
