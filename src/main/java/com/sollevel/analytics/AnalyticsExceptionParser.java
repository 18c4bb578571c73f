package com.sollevel.analytics;

import com.google.android.gms.analytics.ExceptionParser;
import com.sollevel.util.Log;

/**
 * Describes an uncaught exception for the analytics crash report: the thread's name and the full
 * stack trace, causes included.
 */
public class AnalyticsExceptionParser implements ExceptionParser
{
    @Override
    public String getDescription(String threadName, Throwable throwable)
    {
        // The full trace includes causes, so the real origin shows in the crash report.
        return "Thread: " + threadName + ", Exception: " + Log.getStackTraceString(throwable);
    }
}
