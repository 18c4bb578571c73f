/*
 * Wraps a Google Analytics tracker to send screen views, events and custom dimensions, and
 * installs crash reporting. The constructor stores the context and tracker in static fields, so
 * every instance sends through the tracker of the most recently constructed one. The tracking ID
 * comes from one of two string resources, chosen by whether the client is branded. setAppOptOut
 * changes the library-wide opt-out and the local dispatch period.
 */
package com.sollevel.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sollevel.R;
import com.sollevel.util.Log;
import com.sollevel.util.Util;

import java.util.Map;

public class ClientTracker
{
    private static String TAG = "OM.ClientTracker";
    protected  static Context mContext = null;
    /**
     * Dispatch period, in seconds, that setAppOptOut restores when analytics is turned back on.
     */
    private static final int DISPATCH_INTERVAL = 60; // 60 seconds
    private static Tracker mTracker = null;

    public ClientTracker(Context context, boolean isAutoActivityTrackingEnabled)
    {
        mContext = context;
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(mContext);
        if (!Util.isBranded(context)) /* om client */
        {
            mTracker =
                    googleAnalytics.newTracker(mContext.getResources()
                            .getString(R.string.ga_trackingId));
        }
        else
        /* branded client */
        {

            mTracker =
                    googleAnalytics.newTracker(mContext.getResources()
                            .getString(R.string.sdk_trackerId));
        }
        SetExceptionParser(); // for GA exception tracking - uncaught
                              // exceptions

        if (isAutoActivityTrackingEnabled) // for GA auto reporting of screens
            mTracker.enableAutoActivityTracking(true);
    }

    /**
     * Wraps the current default uncaught-exception handler in an ExceptionReporter, which reports
     * a crash through mTracker and then passes it to the wrapped handler. Each new ClientTracker
     * wraps the handler once more. If setup throws, the error is logged and the earlier handler
     * stays the default.
     */
    private void SetExceptionParser()
    {
        try
        {
            // Set up exception handler to catch crash
            ExceptionReporter myHandler =
                    new ExceptionReporter(mTracker, // Currently
                                                    // used
                                                    // Tracker.
                            Thread.getDefaultUncaughtExceptionHandler(), // Current
                                                                         // default
                                                                         // uncaught
                                                                         // exception
                                                                         // handler.
                            mContext); // Context of the
            // application.

            myHandler.setExceptionParser(new AnalyticsExceptionParser());

            // Make myHandler the new default exception handler.
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        }

        catch (Exception m_error)
        {
            Log.e(TAG, m_error.getMessage());
        }
    }

    /**
     * Sends a screen-view hit carrying one dimension, reported under whatever screen name the
     * tracker last had.
     */
    public void sendCustomDimension(int index, String msg)
    {
        mTracker.send((new HitBuilders.ScreenViewBuilder()).setCustomDimension(index, msg).build());
    }

    /**
     * setValue takes a primitive long, so a null value throws NullPointerException on unboxing;
     * the map overload below checks for null instead.
     */
    public void sendCustomDimensionWithEvent(int dimIndex, String dimValue, String category,
            String action, String label, Long value)
    {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
     
            mTracker.send(builder.setCategory(category).setAction(action).setLabel(label)
                    .setValue(value).setCustomDimension(dimIndex, dimValue).build());
    }

    /**
     * Sends one event hit with every map entry as a custom dimension, and value is optional here.
     * dimensions must not be null; an empty map sends the event with no dimensions. Only
     * IllegalStateException is caught and logged.
     */
    protected  void sendCustomDimensionWithEvent(String category, String action, String label, Long value, Map<Integer,String> dimensions)
    {
        try
        {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action);
            // The action is set twice, once in the constructor and once here.
            builder.setLabel(label).setAction(action);
            if (value != null)
                builder.setValue(value);
            for(Map.Entry<Integer, String> entry : dimensions.entrySet())
            {
                builder.setCustomDimension(entry.getKey(), entry.getValue());
            }
            mTracker.send(builder.build());
        }
        catch(IllegalStateException e){
            Log.e(TAG, e.getMessage()); 
        }
        
    }
    
    /**
     * Screen-view form of the map overload: each entry becomes one custom dimension on a single
     * hit.
     */
    public void sendCustomDimension(Map<Integer, String> dimensions)
    {
        try
        {
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            for(Map.Entry<Integer, String> entry : dimensions.entrySet())
            {
                builder.setCustomDimension(entry.getKey(), entry.getValue());
            }
            mTracker.send(builder.build());
        }
        catch(IllegalStateException e){
            Log.e(TAG, e.getMessage()); 
        }
    }

    public void sendCustomDimension(int index, String msg, String screen)
    {
        try
        {
            // The screen name stays set on the shared tracker, so later hits also report this
            // screen until another name is set.
            mTracker.setScreenName(screen);
            mTracker.send((new HitBuilders.ScreenViewBuilder())
                    .setCustomDimension(index, msg).build());
        }
        catch(IllegalStateException e){
            Log.e(TAG, e.getMessage()); 
        }
    }

    /**
     * As in the event overload above, a null value fails on unboxing.
     */
    public void sendEvent(String category, String action, String label, Long value)
    {
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
                .setValue(value).build());
    }

    public void sendScreenView(String msg)
    {
        try
        {
            // Tracking Screen View
            mTracker.setScreenName(msg);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build()); 
        }
        catch(Exception e){
            Log.e(TAG, e.getMessage()); 
        }
    }

    /**
     * Does nothing when the requested state already matches the library's; otherwise it flips
     * opt-out and adjusts dispatching.
     */
    public void setAppOptOut(boolean state)
    {
        com.sollevel.util.Log.d(TAG, "OptOut=", Boolean.toString(state));
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(mContext);
        if (googleAnalytics.getAppOptOut() != state)
        { // the state has changed
            googleAnalytics.setAppOptOut(state);

            if (state)
            {
                // A negative period turns off periodic dispatch while the app is opted out.
                googleAnalytics.setLocalDispatchPeriod(-1);
            }
            else
            {
                // Hits already stored locally are sent first, and then periodic dispatch resumes
                // every 60 seconds.
                googleAnalytics.dispatchLocalHits();
                googleAnalytics.setLocalDispatchPeriod(DISPATCH_INTERVAL);
            }
        }
    }

    public void sendActivityStart(Activity activity)
    {
    }

    public void sendActivityStop(Activity activity)
    {
    }


}
