/*
 * Base for speed-test background tasks that take URLs and produce a ConnectionQualityResult, run
 * on one static thread pool shared by every subclass instance. Subclasses start work through the
 * varargs executeOnExecutor, which uses that shared pool on API 11 and later and plain execute()
 * before it. getDeltaProgress turns per-stream completion into an overall percentage.
 */
package com.fendatro.smartconnect.connection.speedtest;

import android.os.AsyncTask;
import android.os.Build;

import com.sollevel.util.Log;

import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

abstract class ConnectionQualityAsync<Params, Progress, Result> extends AsyncTask<URL, Integer, ConnectionQualityResult> {

    private static String TAG = "OM.ConnectionQualityAsync";

    /** Time before a connection is established to a socket */
    protected static final int SOCKET_TIMEOUT = 5000;

    /**
     * With 20 core threads busy, new tasks wait in the 10-slot queue; once it is full, extra
     * threads are created up to 128, and a task arriving beyond that is rejected by the pool's
     * default handler.
     */
    private static final int CORE_POOL_SIZE = 20;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;

    private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(10);

    /**
     * An {@link java.util.concurrent.Executor} that can be used to execute tasks in parallel.
     */
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sWorkQueue);

    public ConnectionQualityAsync() {
        super();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * execute connection quality task
     * 
     * @param params
     * @return {@link android.os.AsyncTask}
     */
    protected AsyncTask<URL, Integer, ConnectionQualityResult> executeOnExecutor(Params... params) {
        AsyncTask<URL, Integer, ConnectionQualityResult> task = null;

        // Before Honeycomb the executor overload of AsyncTask does not exist, so the task falls
        // back to execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task = executeOnExecutor(THREAD_POOL_EXECUTOR, (URL[]) params);
        } else {
            task = execute((URL[]) params);
        }
        return task;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.i(TAG, new Object[]{
            "task canceled"
        });
    }

    /**
     * calculate the accumulative progress based on streams
     * 
     * @return the accumulated progress percentage
     */
    protected int getDeltaProgress(int numberOfStreams, int progress) {
        // Stream counts of 0 or 1 report 100 without dividing; otherwise the remaining gap is
        // split by stream count with integer division, e.g. 3 streams at 40 gives 40 + 60/3 = 60.
        int deltaProgress = 100;
        if (numberOfStreams > 1) {
            deltaProgress = progress + (100 - progress) / numberOfStreams;
        }
        Log.d(TAG, new Object[]{
            "Tasks: ".concat(new StringBuilder().append(numberOfStreams).append(
                " total percent: ").append(deltaProgress).toString())
        });
        return deltaProgress;
    }

    public void doCleanUp() {
    }
}
