package com.sollevel.visibility;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.AppVisibilityEvent;
import com.sollevel.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
* Tracks whether the application is in the foreground, based on the activity
* visibility states reported through setActivityVisibilityState.
*/
public class AppVisibilityHelper
{
    private static final String TAG = "OM.AppVisibilityHelper";
    
    /**
     * The time given (in ms) for the application to switch activities before changing its
     * visibility. 
     */
    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    
    public static final String ACTION_OM_BACKGROUND_MESSAGE = "com.fendatro.smartconnect.intent.ACTION_OM_BACKGROUNDED";
    
    /**
     * The application should always start in the background.
     */
    private static boolean mInBackground = true;
    
    /**
     * Set once a caller (say an activity) has reported its visibility state
     * through setActivityVisibilityState.
     */
    private static boolean mIsCallerPresent;

    /**
     * The timer used to reset the background setting 
     */
    private static Timer mActivityVisibilityTimer;
    
    /**
     * 
     * The timer task associated with the activity transition timer
     */
    private static TimerTask mActivityVisibilityTimerTask;
    
    /**
     * The application context which is set in init  
     */
    private static Context mAppContext;
    
    private static List<IAppInForegroundListener> mAppInForegroundListeners = new ArrayList<IAppInForegroundListener>();
    
    /**
     * Initializes requirements for the AppVisibilityHelper
     */
    public static void init(Context appContext)
    {
        mAppContext = appContext;
    }
    
    public static boolean isAppInForeground()
    {
        return !mInBackground;
    }
    
    /**
     * Sets the activity visibility state [of the application] 
     */
    public static void setActivityVisibilityState(boolean inForeground)
    {
        // Set on every call, both foreground and background, and never cleared.
        mIsCallerPresent = true;

        // Just moving between activities?
        if(inForeground)
        {
            // Only the background-to-foreground change notifies, so moving between activities
            // sends nothing.
            if(mInBackground)
            {
                setAppVisibilityState(mAppContext, false);
            }
            
            // if switching between activities (within same app), stop the timer
            AppVisibilityHelper.stopActivityTransitionTimer();

            // Cleared after notifying, so isAppInForeground stays false while the listeners run.
            mInBackground = false;
        }
        else
        {
            // leaving an activity so give the application a few milliseconds to switch to another
            AppVisibilityHelper.startActivityTransitionTimer();
        }
    }
    
    /**
     * Starts the activity transition timer
     */
    private static void startActivityTransitionTimer() 
    {
        // a pending timer would otherwise be lost and could no longer be stopped
        stopActivityTransitionTimer();
        try
        {
            // A cancelled Timer cannot be scheduled again, so every start builds a new one.
            mActivityVisibilityTimer = new Timer();            
            mActivityVisibilityTimerTask = new TimerTask() 
            {
                @Override
                public void run() 
                {
                    // Runs on the Timer thread, not the main thread, so listeners and receivers of
                    // this change are called from that thread.
                    mInBackground = true;
                    setAppVisibilityState(mAppContext, true);
                }
            };

            mActivityVisibilityTimer.schedule(mActivityVisibilityTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
        } 
        catch (Exception e)
        {
            // Failures are only logged; the app then stays marked as in the foreground.
            Log.e(TAG, e.getMessage());
        }
    }
    
    /**
     * Stops the activity transition timer 
     */
    static void stopActivityTransitionTimer() 
    {
        // Both the task and its timer are cancelled so the timer thread ends as well.
        if (mActivityVisibilityTimerTask != null) 
        {
            mActivityVisibilityTimerTask.cancel();
        }
        
        if (mActivityVisibilityTimer != null) 
        {
            mActivityVisibilityTimer.cancel();
        }
    }
    
    /**
     * Sets the application visibility automatically triggered by the caller [ie: application]
     */
    private static void setAppVisibilityState(Context appContext, boolean inBackground)
    {
        
        if (inBackground)
        {
            Intent backgroundMsg = new Intent(ACTION_OM_BACKGROUND_MESSAGE);
            // Uses an app-local broadcast, so only receivers in this process get the background
            // message.
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(backgroundMsg);
        }
        else {
            appInForeground();
        }
        
        // Notify SMC use cases of the visibility change
        EventCenter.getInstance().broadcast(new AppVisibilityEvent(!inBackground));
    }

    /**
     * When application is in foreground, listeners
     * waiting to do work in foreground are notified.
     */
    private static void appInForeground()
    {
        // Listeners are called from a copy taken under the lock, so a listener may add or remove
        // listeners without a ConcurrentModificationException, and the lock is not held during the
        // calls.
        final List<IAppInForegroundListener> listeners = new ArrayList<IAppInForegroundListener>();
        synchronized (mAppInForegroundListeners) 
        {
            listeners.addAll(mAppInForegroundListeners);
        }
        for(IAppInForegroundListener l : listeners)
        {
            l.onAppInForeground();
        }
    }
    
    /**
     * Registers a listener notified when the application comes to the foreground.
     */
    public static void addAppInForegroundListener(IAppInForegroundListener l)
    {
        synchronized (mAppInForegroundListeners) 
        {
            mAppInForegroundListeners.add(l);
        } 
    }
    
    /**
     * Removes only the first equal entry; a listener added twice is still called once more.
     */
    public static void removeAppInForegroundListener(IAppInForegroundListener l)
    {
        synchronized (mAppInForegroundListeners) 
        {
            mAppInForegroundListeners.remove(l);
        }       
    }
    
    /**
     * True once any activity has reported its state, even if the app is now in the background.
     */
    public static boolean isCallerPresent() {
        return mIsCallerPresent;
    }
}
