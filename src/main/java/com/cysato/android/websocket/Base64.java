package com.cysato.android.websocket;

/**
 * Decodes the Base64 bodies of binary chat messages.
 */
public final class Base64 {
    private Base64() {
    }

    /**
     * DEFAULT accepts line breaks in the input; malformed Base64 throws IllegalArgumentException.
     */
    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
