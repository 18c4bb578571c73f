package com.cysato.android.websocket;

/**
 * A frame received on the socket: its text (the payload of a ping or pong as well).
 */
public class WebSocketMessage {
    private final String text;

    public WebSocketMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * The same value as getText().
     */
    public String getMessage() {
        return text;
    }
}
