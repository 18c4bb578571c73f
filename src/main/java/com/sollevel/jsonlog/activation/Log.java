package com.sollevel.jsonlog.activation;

import com.sollevel.jsonlog.JsonLogCollector;

/**
 * Log of the activation flow: entries go to the engine log tagged with the current activation
 * transaction id, and collectLog zips them for upload under that id.
 */
public class Log
{
    /**
     * Ids are PREFIX, the current time in ms, "_" and the counter, e.g. "A" + 1234 + "_" + 3 gives
     * "A1234_3".
     */
    private static final String PREFIX = "A";
    private static int sCounter;
    private static String sTransactionId;

    public static void v(String tag, Object... msgs) { write(android.util.Log.VERBOSE, tag, msgs); }
    public static void d(String tag, Object... msgs) { write(android.util.Log.DEBUG, tag, msgs); }
    public static void i(String tag, Object... msgs) { write(android.util.Log.INFO, tag, msgs); }
    public static void w(String tag, Object... msgs) { write(android.util.Log.WARN, tag, msgs); }
    public static void e(String tag, Object... msgs) { write(android.util.Log.ERROR, tag, msgs); }

    /**
     * Info entry with its marked spans protected as logEnc says (see com.sollevel.util.Log).
     */
    public static void i(int logEnc, String tag, Object... msgs)
    {
        com.sollevel.util.Log.log(android.util.Log.INFO, tag, getTransactionId(), logEnc, msgs);
    }

    private static void write(int level, String tag, Object... msgs)
    {
        com.sollevel.util.Log.log(level, tag, getTransactionId(), msgs);
    }

    /**
     * Starts a new transaction. The counter is never reset, so two ids made in the same
     * millisecond still differ.
     */
    public static synchronized void incrementCounter()
    {
        sCounter++;
        sTransactionId = PREFIX + System.currentTimeMillis() + "_" + sCounter;
    }

    public static synchronized String getTransactionId()
    {
        // With no open transaction, the first entry after a reset opens a new one.
        if (sTransactionId == null)
        {
            incrementCounter();
        }
        return sTransactionId;
    }

    public static synchronized void resetTransactionId()
    {
        sTransactionId = null;
    }

    /**
     * Collects the logs of the current activation transaction with the given error type (e.g.
     * "FAIL", "SUCCESS") and starts the next one.
     */
    public static void collectLog(String errorType)
    {
        android.content.Context context = com.sollevel.util.Log.getContext();
        // Without a context nothing is collected and the id is kept, so later entries still join
        // this transaction.
        if (context == null)
        {
            return;
        }
        JsonLogCollector.getInstance(context).collectLogs("activation", getTransactionId(), errorType);
        // Resetting after collecting makes the next entry open a new id instead of adding to the
        // uploaded one.
        resetTransactionId();
    }
}
