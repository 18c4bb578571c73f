/*
 * Wraps LocalBroadcastManager as a process-wide event bus: events are delivered as Intents to
 * BroadcastReceivers registered under an event class's name. getInstance returns one lazily
 * created instance. initialize(Context) must run first to set the main-thread Handler and the
 * broadcast manager; until then every other method logs a warning and returns without doing
 * anything. subscribe and unsubscribe manage receivers, and the three broadcast methods send the
 * Intent supplied by an IEvent, either directly or from a task posted to the main looper.
 */
package com.sollevel.eventcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.events.IEvent;
import com.sollevel.util.Log;

public class EventCenter
{
    private static String TAG = "EventCenter";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static EventCenter mEventBus = null;
    private LocalBroadcastManager mLocalBroadcastManager;
    Handler mMainHandler;
    
    public static EventCenter getInstance()
    {
        if (mEventBus == null)
        {	
        	mEventBus = new EventCenter();
        }
        return mEventBus;
    }
    
    /**
     * Must be called before subscribe, unsubscribe or any broadcast method; a second call replaces
     * both the handler and the broadcast manager.
     */
    public void initialize(Context ctx)
    {
    	mMainHandler = new Handler(ctx.getMainLooper());
    	mLocalBroadcastManager  = LocalBroadcastManager.getInstance(ctx);
    }
    
    /**
     * Subscribe to an event supported by the EventCenter
     *
     */
    public void subscribe(Class<? extends com.sollevel.events.OMEvent> clazz,
    					  BroadcastReceiver broadcastReceiver)
    {
        if (mLocalBroadcastManager == null)
        {
            Log.w(TAG, "EventCenter is not initialized");
            return;
        }

    	if (clazz == null || broadcastReceiver == null)
    	{
    		Log.d("invalid argument");
    		return;
    	}

    	// The filter's action is the class's fully qualified name, e.g.
    	// com.sollevel.events.OMAppOptOutEvent, so this receiver only gets intents whose action
    	// equals that string.
    	IntentFilter filter = new IntentFilter(clazz.getName());
    	mLocalBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }


    /**
     * Stop listening for the registered event
     *
     */
    public void unsubscribe(BroadcastReceiver broadcastReceiver)
    {
        if (mLocalBroadcastManager == null)
        {
            Log.w(TAG, "EventCenter is not initialized");
            return;
        }

    	if (broadcastReceiver == null)
    	{
    		Log.d("invalid argument");
    		return;
    	}

    	// LocalBroadcastManager removes every filter registered for this receiver, so a receiver
    	// subscribed to several event classes stops getting all of them.
    	mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Broadcast the event's intent to the subscribed receivers.
     *
     */
    public void broadcast (IEvent eventCls)
    {
        if (mLocalBroadcastManager == null)
        {
            Log.w(TAG, "EventCenter is not initialized");
            return;
        }

        if (eventCls == null)
        {
            Log.d("invalid argument");
            return;
        }
        
        // LocalBroadcastManager queues the intent and delivers it to matching receivers on the
        // main looper; the returned flag saying whether any receiver matched is ignored.
        mLocalBroadcastManager.sendBroadcast(eventCls.getIntent());
    }
    /**
     * Broadcast the event's intent to the subscribed receivers
     * from the main thread.
     *
     */
    public void broadcastOnMainThread (final IEvent eventcls)
    {
        if (mMainHandler == null || mLocalBroadcastManager == null)
        {
            Log.w(TAG, "EventCenter is not initialized");
            return;
        }
        
        if (eventcls == null)
        {
            Log.d("invalid argument");
            return;
        }
        
        // getIntent is called only when the posted task runs on the main looper, not at the moment
        // of this call.
        mMainHandler.post(new Runnable() 
        {
            @Override
            public void run() 
            {
                mLocalBroadcastManager.sendBroadcast(eventcls.getIntent());
            }
        });
    }
    /**
     * Broadcast the event's intent to the subscribed receivers
     * from the calling thread.
     *
     */
    public void broadcastOnCurrentThread (IEvent eventCls)
    {
        if (mLocalBroadcastManager == null)
        {
            Log.w(TAG, "EventCenter is not initialized");
            return;
        }
        
        if (eventCls == null)
        {
            Log.d("invalid argument");
            return;
        }
        
        // Same send as broadcast: the call is made on the caller's thread, but
        // LocalBroadcastManager still delivers to receivers on the main looper.
        mLocalBroadcastManager.sendBroadcast(eventCls.getIntent());
    }
}
