package com.cysato.android.websocket;

/**
 * Told of the socket's life: opened, a text message, a ping or pong, closed (or failed).
 */
public interface WebSocketEventHandler {
    void onOpen();

    /**
     * Called on OkHttp's reader thread for each text frame.
     */
    void onMessage(WebSocketMessage message);

    void onPing(WebSocketMessage message);

    void onPong(WebSocketMessage message);

    void onClose();
}
