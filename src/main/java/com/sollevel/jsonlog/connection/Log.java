package com.sollevel.jsonlog.connection;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.jsonlog.JsonLogCollector;

/**
 * Log of the connection flow: entries go to the engine log tagged with the current connection
 * transaction id, and collectLog zips them for upload under that id.
 */
public class Log
{
    /**
     * Ids look like "C1234_3": prefix, time in ms, "_" and the counter.
     */
    private static final String PREFIX = "C";
    private static int sCounter;
    private static String sTransactionId;

    public static void v(String tag, Object... msgs) { write(android.util.Log.VERBOSE, tag, msgs); }
    public static void d(String tag, Object... msgs) { write(android.util.Log.DEBUG, tag, msgs); }
    public static void i(String tag, Object... msgs) { write(android.util.Log.INFO, tag, msgs); }
    public static void w(String tag, Object... msgs) { write(android.util.Log.WARN, tag, msgs); }
    public static void e(String tag, Object... msgs) { write(android.util.Log.ERROR, tag, msgs); }

    /**
     * Diagnostic entries are written whatever the log level.
     */
    public static void logDiagInfo(String tag, Object... msgs)
    {
        // Writes at INFO or the configured level, whichever is higher, so the entry always passes
        // the filter. For example, level DEBUG (3) writes at INFO (4), and level WARN (5) writes
        // at WARN.
        int level = com.sollevel.util.Log.getLogLevel();
        com.sollevel.util.Log.log(Math.max(level, android.util.Log.INFO), tag, getTransactionId(), "DIAG: ",
                com.sollevel.util.Log.getConcatenatedString(msgs));
    }

    /**
     * Same as logDiagInfo.
     */
    public static void logDiagInfoEx(String tag, Object... msgs)
    {
        logDiagInfo(tag, msgs);
    }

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
     * Starts a new transaction: the entries written from now on belong to it.
     */
    public static synchronized void incrementCounter()
    {
        // The counter keeps growing across transactions, so ids made in the same millisecond still
        // differ.
        sCounter++;
        sTransactionId = PREFIX + System.currentTimeMillis() + "_" + sCounter;
    }

    public static synchronized String getTransactionId()
    {
        // An entry written after a reset opens the next transaction.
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
     * Collects the logs of the current transaction for the network and starts the next one.
     */
    public static void collectLog(String ssid, String bssid, OMAccumulator accumulator,
            EnumConnectionStatus status, int statusCode)
    {
        android.content.Context context = com.sollevel.util.Log.getContext();
        // Without a context nothing is collected and the transaction stays open.
        if (context == null)
        {
            return;
        }
        // Only LOGIN_FAILED marks the log as a failed login. Every other status passes false.
        boolean loginFailed = status == EnumConnectionStatus.LOGIN_FAILED;
        JsonLogCollector.getInstance(context).collectLogs("connection", getTransactionId(), ssid, bssid,
                String.valueOf(statusCode), accumulator, loginFailed, false);
        // Reset only after collecting, so the uploaded id is not reused.
        resetTransactionId();
    }
}
