package com.bramevel.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * A HandlerThread that runs the events posted to it one at a time, in order, on its own looper.
 */
public abstract class iPassHandlerThread extends HandlerThread {
    private Handler mHandler;

    public iPassHandlerThread(String name) {
        super(name);
    }

    /**
     * May be called from any thread once the thread has started.
     */
    public void postEvent(AbstractEvent event) {
        // The handler is created lazily under the lock, so concurrent first posts share one
        // handler.
        synchronized (this) {
            if (mHandler == null) {
                // getLooper waits until the looper is ready, but returns null if the thread was
                // never started; hence the start precondition.
                mHandler = new Handler(getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        onEvent((AbstractEvent) msg.obj);
                    }
                };
            }
        }
        // what is always 0; the event travels in obj.
        mHandler.sendMessage(mHandler.obtainMessage(0, event));
    }

    protected abstract void onEvent(AbstractEvent event);

    public abstract static class AbstractEvent {
        private final String mName;

        public AbstractEvent(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }
}
