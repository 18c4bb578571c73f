package com.ixtaren.internal.util;

import android.database.Cursor;
import android.os.Build;

import java.io.Closeable;

public final class IoUtils {
    /**
     * Closes 'closeable', ignoring any exceptions. Does nothing if 'closeable' is null.
     */
    public static void closeQuietly(Object closeable) {
        // A null argument is a no-op.
        if (closeable == null) {
            return;
        }
        try {
            // From API 16 Cursor is Closeable, so the instanceof check covers it. Below that a
            // Cursor must be closed through its own interface.
            if (Build.VERSION.SDK_INT >= 16) {
                if (closeable instanceof Closeable) {
                    closeSilently((Closeable) closeable);
                }
            } else {
                if (closeable instanceof Cursor) {
                    ((Cursor) closeable).close();
                } else if (closeable instanceof Closeable) {
                    closeSilently((Closeable) closeable);
                }
            }
        } catch (Exception e) {
            // Catching an exception intentionally. Do not remove.
        }
    }

    /**
     * Any exception from close is swallowed.
     */
    private static void closeSilently(Closeable closeable) {
        try {
            closeable.close();
        } catch (final Exception e) {
            // Catching an exception intentionally. Do not remove.
        }
    }
}
