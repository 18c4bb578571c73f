package com.sollevel.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * A component that handles its events one at a time on its own looper thread: postEvent queues
 * an event, postDelayedEvent queues one to run later (hasDelayedEvent / removeDelayedEvent look
 * at the pending delayed events), and onEvent handles each on the thread.
 */
public abstract class iPassHandlerThread
{
    /**
     * Message codes. Only postDelayedEvent uses DELAYED_EVENT, so hasDelayedEvent and
     * removeDelayedEvent see delayed events alone and never ones queued by postEvent.
     */
    private static final int EVENT = 1;
    private static final int DELAYED_EVENT = 2;

    private final String mName;
    private HandlerThread mThread;
    private Handler mHandler;
    /**
     * Volatile because the looper thread reads it while any thread may set it.
     */
    private volatile boolean mEventLoggingEnabled = true;

    protected iPassHandlerThread(String name)
    {
        mName = name;
    }

    /**
     * Handles one event on the thread.
     */
    protected abstract void onEvent(AbstractEvent event);

    public synchronized void start()
    {
        // A second start while running keeps the existing thread and handler. After shutdown
        // mThread is null again, so start makes a fresh thread.
        if (mThread != null)
        {
            return;
        }
        mThread = new HandlerThread(mName);
        mThread.start();
        mHandler = new Handler(mThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Only postEvent and postDelayedEvent send messages, so obj is always an
                // AbstractEvent. Both codes are handled the same way once due.
                AbstractEvent event = (AbstractEvent) msg.obj;
                if (mEventLoggingEnabled)
                {
                    Log.d(mName, "onEvent: ", event.getName());
                }
                onEvent(event);
            }
        };
    }

    /**
     * Stops the thread; events still queued are dropped.
     */
    public synchronized void shutdown()
    {
        if (mThread != null)
        {
            // Clears every queued message, delayed ones included, so none runs as the looper
            // quits.
            mHandler.removeCallbacksAndMessages(null);
            mThread.quit();
            mThread = null;
            mHandler = null;
        }
    }

    public void setEventLoggingEnabled(boolean enabled)
    {
        mEventLoggingEnabled = enabled;
    }

    /**
     * Null before start and after shutdown. The lock orders this read against start and shutdown,
     * and the caller then drops the event.
     */
    private synchronized Handler handler(AbstractEvent event)
    {
        if (mHandler == null)
        {
            Log.w(mName, "not started, dropping event ", event.getName());
        }
        return mHandler;
    }

    public void postEvent(AbstractEvent event)
    {
        Handler handler = handler(event);
        if (handler != null)
        {
            handler.sendMessage(handler.obtainMessage(EVENT, event));
        }
    }

    public void postDelayedEvent(AbstractEvent event, long delayMillis)
    {
        Handler handler = handler(event);
        if (handler != null)
        {
            handler.sendMessageDelayed(handler.obtainMessage(DELAYED_EVENT, event), delayMillis);
        }
    }

    public synchronized boolean hasDelayedEvent()
    {
        return mHandler != null && mHandler.hasMessages(DELAYED_EVENT);
    }

    public synchronized void removeDelayedEvent()
    {
        if (mHandler != null)
        {
            mHandler.removeMessages(DELAYED_EVENT);
        }
    }

    /**
     * An event for the thread, named for the log.
     */
    public abstract static class AbstractEvent
    {
        private final String mName;

        protected AbstractEvent(String name)
        {
            mName = name;
        }

        public String getName()
        {
            return mName;
        }
    }
}
