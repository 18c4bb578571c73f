package com.sollevel.util;

/**
 * The engine's worker thread: a plain Thread whose uncaught exceptions go to the engine log
 * instead of ending the process.
 */
public class iPassThread extends Thread
{
    private static final String TAG = "SMC.iPassThread";

    public iPassThread(Runnable runnable)
    {
        super(runnable);
        // Every constructor ends in init, so no thread of this class runs without the logging
        // handler.
        init();
    }

    public iPassThread(Runnable runnable, String name)
    {
        super(runnable, name);
        init();
    }

    public iPassThread(String name)
    {
        super(name);
        init();
    }

    private void init()
    {
        // A handler set on the thread itself is used instead of the default one. An uncaught
        // exception is logged and only this thread ends.
        setUncaughtExceptionHandler(new UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                Log.e(TAG, "uncaught exception in ", thread.getName(), ": ", Log.getStackTraceString(ex));
            }
        });
    }
}
