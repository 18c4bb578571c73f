package com.sollevel.conn.util;

import android.app.job.JobParameters;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollevel.job.iPassJobService;
import com.sollevel.util.Log;

/**
 * Job service that broadcasts locally when a deferred job is run.
 * 
 */
public class DeferredJobService extends iPassJobService
{
    private static String TAG = "iPass.DeferredJobService";
    /**
     * When the job is run, a local broadcast is sent
     * with this action.
     */
    public static final String ACTION_DEFERRED_JOB_FINISHED = "smc.intent.action.DEFERREDJOB";
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i(TAG, "service created");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i(TAG, "service destroyed");
    }

    @Override
    public boolean onStartJob(JobParameters params)
    {
        Log.i(TAG, "onStartJob");
        Intent intent = new Intent(ACTION_DEFERRED_JOB_FINISHED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Returning false tells the scheduler the work is already done, so the job is
        // released at once.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        Log.i(TAG, "onStopJob");
        // Returning false from onStopJob asks the scheduler not to reschedule the stopped job.
        jobFinished(params, false);
        return false;
    }

}
