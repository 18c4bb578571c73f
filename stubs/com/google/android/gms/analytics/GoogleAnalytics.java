// Stand-in for Google Analytics (play-services-analytics, not served by any registry): the app-wide
// hit queue, opt-out flag and local dispatch of the members the project calls. Hits are kept on
// this device; dispatching writes them to logcat.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics sInstance;

    private final List<Map<String, String>> mHits = new ArrayList<>();
    private boolean mAppOptOut;
    private int mDispatchPeriod = 1800;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public synchronized boolean getAppOptOut() {
        return mAppOptOut;
    }

    /** Opting out drops the hits not yet dispatched. */
    public synchronized void setAppOptOut(boolean optOut) {
        mAppOptOut = optOut;
        if (optOut) {
            mHits.clear();
        }
    }

    /** Seconds between dispatches; 0 or less: only dispatchLocalHits sends. */
    public synchronized void setLocalDispatchPeriod(int seconds) {
        // Only stored, so no timed dispatch runs here, unlike the library, which sends queued hits
        // each period.
        mDispatchPeriod = seconds;
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : mHits) {
            Log.i(TAG, "hit " + hit);
        }
        mHits.clear();
    }

    synchronized void queue(Map<String, String> hit) {
        if (!mAppOptOut) {
            mHits.add(hit);
        }
    }
}
