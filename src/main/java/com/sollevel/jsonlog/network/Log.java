package com.sollevel.jsonlog.network;

/**
 * Log of the network service: entries go to the engine log tagged with the current network
 * transaction id.
 */
public class Log
{
    private static final String PREFIX = "N";
    private static int sCounter;
    /**
     * Starts as "N0", so entries before the first incrementCounter are tagged "N0". The id never
     * goes back to null.
     */
    private static String sTransactionId = PREFIX + "0";

    public static void v(String tag, Object... msgs) { write(android.util.Log.VERBOSE, tag, msgs); }
    public static void d(String tag, Object... msgs) { write(android.util.Log.DEBUG, tag, msgs); }
    public static void i(String tag, Object... msgs) { write(android.util.Log.INFO, tag, msgs); }
    public static void e(String tag, Object... msgs) { write(android.util.Log.ERROR, tag, msgs); }

    /**
     * Synchronized with incrementCounter, so an entry never sees a half-changed id.
     */
    private static synchronized void write(int level, String tag, Object... msgs)
    {
        com.sollevel.util.Log.log(level, tag, sTransactionId, msgs);
    }

    public static synchronized void incrementCounter()
    {
        sCounter++;
        sTransactionId = PREFIX + System.currentTimeMillis() + "_" + sCounter;
    }
}
