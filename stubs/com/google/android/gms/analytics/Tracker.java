// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics, not served by Maven Central). No
// analytics service is reachable from this build, so each hit (with the screen name set last) goes to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** When on, an uncaught exception is sent as an exception hit before the previous handler runs. */
    public void enableExceptionReporting(boolean enable) {
        if (enable && !exceptionReporting) {
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                if (exceptionReporting) {
                    Map<String, String> hit = new HashMap<>();
                    hit.put("&t", "exception");
                    hit.put("&exd", e.getClass().getSimpleName() + " (@" + thread.getName() + ")");
                    hit.put("&exf", "1");
                    send(hit);
                }
                if (previous != null) previous.uncaughtException(thread, e);
            });
        }
        exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(hit);
        if (screenName != null) all.put("&cd", screenName);
        Log.i("GoogleAnalytics", trackingId + " " + all);
    }
}
