package com.bramevel.util;

/**
 * Static logger of the location SDK: each message part is joined with a space and handed to the
 * ILSLogger given to createInstance, or to android.util.Log while none is set.
 */
public final class Log {
    private static ILSLogger mLogger;

    private Log() {
    }

    /**
     * Passing null sends logging back to android.util.Log.
     */
    public static void createInstance(ILSLogger logger) {
        mLogger = logger;
    }

    /**
     * Null parts are dropped without leaving a double space, e.g. ("a", null, 3) gives "a 3". With
     * no parts the result is an empty string.
     */
    private static String join(Object... msgs) {
        StringBuilder builder = new StringBuilder();
        for (Object msg : msgs) {
            if (msg != null) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(msg);
            }
        }
        return builder.toString();
    }

    public static void v(String tag, Object... msgs) {
        if (mLogger != null) mLogger.v(tag, join(msgs)); else android.util.Log.v(tag, join(msgs));
    }

    public static void d(String tag, Object... msgs) {
        if (mLogger != null) mLogger.d(tag, join(msgs)); else android.util.Log.d(tag, join(msgs));
    }

    public static void i(String tag, Object... msgs) {
        if (mLogger != null) mLogger.i(tag, join(msgs)); else android.util.Log.i(tag, join(msgs));
    }

    public static void e(String tag, Object... msgs) {
        if (mLogger != null) mLogger.e(tag, join(msgs)); else android.util.Log.e(tag, join(msgs));
    }
}
