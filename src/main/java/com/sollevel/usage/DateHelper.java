package com.sollevel.usage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates of the usage database as text that sorts like the dates: "yyyy-MM-dd" (day),
 * "yyyy-MM-dd_HH" (hour), "yyyy-MM-dd HH:mm:ss" (time of a row).
 */
public class DateHelper
{
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String getFormattedString(Calendar cal)
    {
        return format(DATE_FORMAT, cal);
    }

    public static String getCurrentDateString()
    {
        return getFormattedString(Calendar.getInstance());
    }

    public static String getCurrentDateHourString()
    {
        return format("yyyy-MM-dd_HH", Calendar.getInstance());
    }

    public static String getCurrentTimeString()
    {
        return format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance());
    }

    /** The date the given number of days before today. */
    public static String getDateString(int daysAgo)
    {
        Calendar cal = Calendar.getInstance();
        // A negative daysAgo gives a future date.
        cal.add(Calendar.DATE, -daysAgo);
        return getFormattedString(cal);
    }

    public static String getFirstDayOfMonth()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return getFormattedString(cal);
    }

    public static String getPreviousMonthFirstDay()
    {
        Calendar cal = Calendar.getInstance();
        // Day 1 is set first so the month step starts from a day every month has.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, -1);
        return getFormattedString(cal);
    }

    public static String getPreviousMonthLastDay()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // One day before the first of this month is the last day of the previous month.
        cal.add(Calendar.DATE, -1);
        return getFormattedString(cal);
    }

    /**
     * The first day of the billing period that holds today, the period starting on the given day
     * of each month (clamped to the month's length): this month's when that day has come, else
     * last month's.
     */
    public static String getStartBillingDateString(int startDay)
    {
        Calendar cal = Calendar.getInstance();
        // Example, start day 31 in a 28-day February: on the 10th, 10 < 28, so the period began
        // January 31; on the 28th it began February 28.
        if (cal.get(Calendar.DAY_OF_MONTH) < Math.max(1, Math.min(startDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH))))
        {
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, -1);
        }
        // Clamped again, now against the month the period starts in.
        int day = Math.max(1, Math.min(startDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
        cal.set(Calendar.DAY_OF_MONTH, day);
        return getFormattedString(cal);
    }

    private static String format(String pattern, Calendar cal)
    {
        // Locale.US keeps digits and separators fixed under any device locale, so stored strings
        // compare as text. A new formatter is made each call because SimpleDateFormat is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
    }
}
