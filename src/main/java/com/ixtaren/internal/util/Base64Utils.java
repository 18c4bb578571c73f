package com.ixtaren.internal.util;

import android.util.Base64;

/**
 * Base64 without line breaks, for the encrypted strings of EncryptionRoutines.
 */
public final class Base64Utils {
    private Base64Utils() {
    }

    public static byte[] encode(byte[] data) {
        // NO_WRAP gives one line of ASCII bytes with no line breaks.
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String base64) {
        // Decodes the strings produced by encode; malformed input throws IllegalArgumentException.
        return Base64.decode(base64, Base64.NO_WRAP);
    }
}
