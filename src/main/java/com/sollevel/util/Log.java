package com.sollevel.util;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Engine log: every message goes to logcat and, once createInstance has run, as one JSON line
 * (keys "d" time, "c" thread, "l" text, "t" transaction id) into the LOG directory. The main log
 * rolls from LOG1 into LOG2; warnings and errors also go to the troubleshoot pair.
 * Levels are android.util.Log's (2 verbose ... 6 error).
 */
public class Log
{
    public static final String LOG1 = "log1.txt";
    public static final String LOG2 = "log2.txt";
    public static final String TEMP_LOG1 = "templog1.txt";
    public static final String TEMP_LOG2 = "templog2.txt";
    public static final String TROUBLESHOOT1 = "troubleshoot1.txt";
    public static final String TROUBLESHOOT2 = "troubleshoot2.txt";
    public static final String TEMP_TS_LOG1 = "temptroubleshoot1.txt";
    public static final String TEMP_TS_LOG2 = "temptroubleshoot2.txt";

    private static final long MAX_FILE_SIZE = 512 * 1024;
    private static final Pattern MARKED_SPAN = Pattern.compile("!!!(.*?)!!!");

    private static Context sContext;
    private static boolean sWriteToFile;
    /**
     * Entries below this level are dropped before both logcat and file.
     */
    private static int sLogLevel = android.util.Log.DEBUG;
    private static PrintWriter sWriter;
    private static PrintWriter sTSWriter;
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the Log.class lock.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US);

    public static synchronized void createInstance(Context context, boolean writeToFile)
    {
        // The application context is kept, so the static field does not keep a shorter-lived
        // context alive.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sWriteToFile = writeToFile;
    }

    public static Context getContext()
    {
        return sContext;
    }

    public static void setLogLevel(int level)
    {
        sLogLevel = level;
        // Logged at INFO, so this line is itself dropped when the new level is above INFO.
        i("SMC.Log", "log level set to ", level);
    }

    public static int getLogLevel()
    {
        return sLogLevel;
    }

    public static void v(String tag, Object... msgs) { logEx(android.util.Log.VERBOSE, tag, msgs); }
    public static void d(String tag, Object... msgs) { logEx(android.util.Log.DEBUG, tag, msgs); }
    public static void i(String tag, Object... msgs) { logEx(android.util.Log.INFO, tag, msgs); }
    public static void w(String tag, Object... msgs) { logEx(android.util.Log.WARN, tag, msgs); }
    public static void e(String tag, Object... msgs) { logEx(android.util.Log.ERROR, tag, msgs); }

    /**
     * Info entry whose spans marked with Util.ENCRYPT_BOUNDARY are protected first: logEnc 1
     * encrypts them, 2 replaces them with a Base64 SHA-256 digest; "f" records logEnc.
     */
    public static void i(int logEnc, String tag, Object... msgs)
    {
        log(android.util.Log.INFO, tag, null, logEnc, msgs);
    }

    public static void logEx(int level, String tag, Object... msgs)
    {
        log(level, tag, null, msgs);
    }

    static String protectMarkedSpans(String text, int logEnc)
    {
        Matcher matcher = MARKED_SPAN.matcher(text);
        // StringBuffer because appendReplacement takes one on this API level.
        StringBuffer sb = new StringBuffer();
        while (matcher.find())
        {
            String value = matcher.group(1);
            try
            {
                // A failing encryption or digest empties the span rather than writing it as is.
                if (logEnc == 1)
                {
                    value = EncryptionUtil.encryptLogUsingAESWithPasswordIV(value);
                }
                else if (logEnc == 2)
                {
                    value = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(value.getBytes()),
                            Base64.NO_WRAP);
                }
            }
            catch (Exception ex)
            {
                value = "";
            }
            // quoteReplacement stops $ and \ in the value from being read as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("!!!" + value + "!!!"));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Writes one entry; tid is the transaction id of the json log flow, or null.
     */
    public static void log(int level, String tag, String tid, Object... msgs)
    {
        log(level, tag, tid, 0, msgs);
    }

    /**
     * As log(level, tag, tid, msgs), protecting the marked spans as logEnc says (0: as is).
     */
    public static void log(int level, String tag, String tid, int logEnc, Object... msgs)
    {
        if (level < sLogLevel)
        {
            return;
        }
        String text = getConcatenatedString(msgs);
        if (logEnc != 0)
        {
            // Protection happens before logcat, so neither output sees the marked text as is.
            text = protectMarkedSpans(text, logEnc);
        }
        android.util.Log.println(level, tag == null ? "SMC" : tag, text);
        if (!sWriteToFile || sContext == null)
        {
            return;
        }
        // The static synchronized methods lock the same Log.class, so flush and the temp copies
        // never interleave with a write.
        synchronized (Log.class)
        {
            try
            {
                JSONObject entry = new JSONObject();
                entry.put("d", sDateFormat.format(new Date()));
                entry.put("c", android.os.Process.myPid() + ":" + Thread.currentThread().getId());
                entry.put("l", levelChar(level) + "/" + tag + ": " + text);
                if (tid != null)
                {
                    entry.put("t", tid);
                }
                if (logEnc != 0)
                {
                    entry.put("f", logEnc);
                }
                String line = entry.toString();
                sWriter = write(sWriter, LOG1, LOG2, line);
                if (level >= android.util.Log.WARN)
                {
                    sTSWriter = write(sTSWriter, TROUBLESHOOT1, TROUBLESHOOT2, line);
                }
            }
            catch (JSONException | IOException ex)
            {
                android.util.Log.e("SMC.Log", "cannot write log: " + ex.getMessage());
            }
        }
    }

    private static char levelChar(int level)
    {
        // The index is the level: 2 V, 3 D, 4 I, 5 W, 6 E, 7 A. Anything outside 0-7 is clamped,
        // and 0 or 1 give '?'.
        return "??VDIWEA".charAt(Math.max(0, Math.min(level, 7)));
    }

    private static File logDir()
    {
        return sContext.getDir("LOG", Context.MODE_PRIVATE);
    }

    private static PrintWriter write(PrintWriter writer, String current, String old, String line) throws IOException
    {
        File file = new File(logDir(), current);
        // Rolls over at 512 KiB: the old file is replaced by the current one and a fresh file is
        // opened. The check runs before the write, so a file can pass the limit by one line. The
        // first write after start appends without a check.
        if (writer != null && file.length() > MAX_FILE_SIZE)
        {
            writer.close();
            writer = null;
            File oldFile = new File(logDir(), old);
            oldFile.delete();
            file.renameTo(oldFile);
        }
        // Also reopens when the file was deleted from under an open writer.
        if (writer == null || !file.exists())
        {
            if (writer != null)
            {
                writer.close();
            }
            writer = new PrintWriter(new FileWriter(file, true));
        }
        writer.println(line);
        return writer;
    }

    public static synchronized void flush()
    {
        if (sWriter != null)
        {
            sWriter.flush();
        }
    }

    public static synchronized void flushTS()
    {
        if (sTSWriter != null)
        {
            sTSWriter.flush();
        }
    }

    /**
     * Copies the main logs to their temp names in the LOG directory, for the log collector.
     */
    public static synchronized void createTempLogFiles()
    {
        // Flushed first so buffered lines reach the copies.
        flush();
        copyInLogDir(LOG1, TEMP_LOG1);
        copyInLogDir(LOG2, TEMP_LOG2);
    }

    public static synchronized void createTempTSLogFiles()
    {
        flushTS();
        copyInLogDir(TROUBLESHOOT1, TEMP_TS_LOG1);
        copyInLogDir(TROUBLESHOOT2, TEMP_TS_LOG2);
    }

    private static void copyInLogDir(String source, String destination)
    {
        if (sContext == null)
        {
            return;
        }
        File src = new File(logDir(), source);
        File dest = new File(logDir(), destination);
        // A missing source removes any stale temp copy, so the collector never gets old content.
        if (!src.exists())
        {
            dest.delete();
            return;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest))
        {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        }
        catch (IOException ex)
        {
            android.util.Log.e("SMC.Log", "cannot copy " + source + ": " + ex.getMessage());
        }
    }

    public static synchronized void deleteLogFile(String path)
    {
        File file = new File(path);
        if (file.exists())
        {
            file.delete();
        }
    }

    public static String getConcatenatedString(Object... msgs)
    {
        StringBuilder builder = new StringBuilder();
        if (msgs != null)
        {
            for (Object msg : msgs)
            {
                // Null parts are skipped and no separator is added: "a", null, 1 gives "a1".
                if (msg != null)
                {
                    builder.append(msg);
                }
            }
        }
        return builder.toString();
    }

    public static String getStackTraceString(Throwable tr)
    {
        // Null gives an empty string rather than throwing.
        if (tr == null)
        {
            return "";
        }
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
