package com.sollevel.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sollevel.events.OMEvent;

/**
 * Base of the analytics dispatchers: a worker thread of its own, on which every posted event is
 * handed to onEvent in the order posted. start() runs the thread and registers the receivers once.
 */
public abstract class TrackerService
{
    protected final String TAG;
    private final HandlerThread mThread;
    private Handler mHandler;

    protected TrackerService(String name)
    {
        TAG = "OM." + name;
        mThread = new HandlerThread(name);
    }

    /**
     * Safe to call repeatedly; a HandlerThread cannot be started twice.
     */
    public synchronized void start()
    {
        if (mHandler != null)
        {
            return;
        }
        // The thread starts before getLooper, which waits until its looper is ready.
        mThread.start();
        mHandler = new Handler(mThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Runs on the worker thread, one event at a time, in posting order.
                onEvent((OMEvent) msg.obj);
            }
        };
        // Registered only after the handler exists, so events the receivers post are not dropped.
        registerReceivers();
    }

    /** Events posted before start() are dropped. */
    protected synchronized void postEvent(OMEvent event)
    {
        // Synchronized with start, so a handler created there is seen here.
        if (mHandler != null)
        {
            mHandler.obtainMessage(0, event).sendToTarget();
        }
    }

    protected abstract void registerReceivers();

    protected abstract void onEvent(OMEvent event);
}
