// Stand-in for Google Analytics' ExceptionReporter (play-services-analytics, not served): reports an
// uncaught exception as a fatal exception hit, dispatches the queue, then hands the exception to
// the handler that was installed before.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker mTracker;
    private final Thread.UncaughtExceptionHandler mOriginalHandler;
    private final Context mContext;
    private ExceptionParser mParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        mTracker = tracker;
        mOriginalHandler = originalHandler;
        mContext = context;
    }

    public void setExceptionParser(ExceptionParser parser) {
        mParser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Without a parser this stub sends the throwable's toString(), while the library falls
        // back to its StandardExceptionParser.
        String description = mParser != null
                ? mParser.getDescription(thread != null ? thread.getName() : null, throwable)
                : String.valueOf(throwable);
        mTracker.send(new HitBuilders.ExceptionBuilder(description, true).build());
        GoogleAnalytics.getInstance(mContext).dispatchLocalHits();
        if (mOriginalHandler != null) {
            mOriginalHandler.uncaughtException(thread, throwable);
        }
    }
}
