package com.sollevel.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time stamps written into the connection records.
 */
public class TimeUtil
{
    private static final String RECORD_FORMAT = "MM/dd/yyyy HH:mm:ss";

    /**
     * Now in UTC, as "MM/dd/yyyy HH:mm:ss".
     */
    public static String getCurrentTime()
    {
        return getGMTTimeStamp(RECORD_FORMAT);
    }

    /**
     * Now in the device's time zone, as "MM/dd/yyyy HH:mm:ss".
     */
    public static String getCurrentDeviceTime()
    {
        return new SimpleDateFormat(RECORD_FORMAT, Locale.US).format(new Date());
    }

    /**
     * Now in GMT, in the given SimpleDateFormat pattern.
     */
    public static String getGMTTimeStamp(String format)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        // Pinned to GMT so the stamp does not depend on the device's zone. A new formatter is made
        // each call because SimpleDateFormat is not thread-safe.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(new Date());
    }
}
