package com.sollevel.analytics;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * Describes an uncaught exception for the analytics crash report: the thread it happened on and
 * the exception with its full stack trace, causes included.
 */
public class AnalyticsExceptionParser implements ExceptionParser {

    @Override
    public String getDescription(String threadName, Throwable t) {
        return "Thread: " + threadName + ", Exception: " + android.util.Log.getStackTraceString(t);
    }
}
