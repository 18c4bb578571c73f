/*
 * Wraps one OkHttp WebSocket per instance and maps OkHttp's listener callbacks onto the
 * WebSocketEventHandler. socket is non-null from connect until closed() clears it, so connect
 * works once per session and again after a close. connected turns true only in onOpen, so send
 * throws while the handshake is still running.
 */
package com.cysato.android.websocket;

import java.net.URI;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;

/**
 * A client WebSocket to one URI, on OkHttp's WebSocket: connect opens it, events go to the
 * handler, send writes a text frame. OkHttp answers pings itself.
 */
public class WebSocket {
    /**
     * One client is shared by every instance; OkHttp pings every 30 seconds and fails the socket
     * when no pong comes back.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS).build();

    private final URI uri;
    private WebSocketEventHandler handler;
    private okhttp3.WebSocket socket;
    /**
     * Volatile because OkHttp's threads write it while callers read it through isConnected and
     * sendPong without the lock.
     */
    private volatile boolean connected;

    public WebSocket(URI uri) {
        this.uri = uri;
    }

    public void setEventHandler(WebSocketEventHandler handler) {
        this.handler = handler;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void connect() {
        // A second connect before the socket has closed throws instead of opening a parallel
        // socket.
        if (socket != null) {
            throw new WebSocketException("already connecting or connected to " + uri);
        }
        socket = CLIENT.newWebSocket(new Request.Builder().url(uri.toString()).build(), new WebSocketListener() {
            @Override
            public void onOpen(okhttp3.WebSocket webSocket, Response response) {
                connected = true;
                if (handler != null) handler.onOpen();
            }

            @Override
            public void onMessage(okhttp3.WebSocket webSocket, String text) {
                if (handler != null) handler.onMessage(new WebSocketMessage(text));
            }

            @Override
            public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
                // Answers the peer's close with 1000, the normal-closure code, so OkHttp can
                // finish and call onClosed.
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
                closed();
            }

            @Override
            public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
                closed();
            }
        });
    }

    private synchronized void closed() {
        // Reports onClose only once per socket: whichever of onClosed or onFailure arrives first
        // clears socket, and a later one finds it null; a failed handshake also reports onClose.
        boolean wasOpen = socket != null;
        connected = false;
        socket = null;
        if (wasOpen && handler != null) handler.onClose();
    }

    public synchronized void send(String text) {
        // Also throws when OkHttp refuses the text, which it does once the socket is closing or
        // its outgoing queue is full.
        if (socket == null || !connected || !socket.send(text)) {
            throw new WebSocketException("not connected to " + uri);
        }
    }

    /** OkHttp sends the pong of every ping it receives, so nothing is left to send here. */
    public void sendPong(String payload) {
        if (!connected) {
            throw new WebSocketException("not connected to " + uri);
        }
    }

    public synchronized void close() {
        if (socket != null) {
            // Starts a normal close only; state is cleared when onClosed arrives.
            socket.close(1000, null);
        }
    }
}
