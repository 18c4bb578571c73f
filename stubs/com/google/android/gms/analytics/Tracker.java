// Stand-in for Google Analytics' Tracker (play-services-analytics, not served): adds the tracking
// id and current screen to each hit and queues it in GoogleAnalytics.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;
    private String mScreenName;
    private boolean mAutoActivityTracking;
    private boolean mExceptionReporting;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("trackingId", mTrackingId);
        if (mScreenName != null) {
            hit.put("screenName", mScreenName);
        }
        mAnalytics.queue(hit);
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * Only stored here; the real Tracker sends screen views for activities.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        mExceptionReporting = enabled;
    }
}
