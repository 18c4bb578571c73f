/*
 * Runs as a scheduled platform job. It broadcasts a connectivity-check event through
 * `EventCenter`, then reports the job finished and asks the scheduler to reschedule it.
 */
package com.fendatro.smartconnect.controller;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectivityCheckEvent;
import com.sollevel.util.Log;

public class ConnectivityCheckService extends JobService {

    private static String TAG = ConnectivityCheckService.class.getSimpleName();
    /**
     * Set in `onStartJob` before the broadcast, because `jobFinished()` needs these parameters.
     */
    JobParameters mJobParameters;

    private void broadcastConnectivityCheckEvent() {
        OMConnectivityCheckEvent connectivityCheckEvent = new OMConnectivityCheckEvent();
        EventCenter.getInstance().broadcast(connectivityCheckEvent);
        jobFinished();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i(TAG, "onStartJob...");
        mJobParameters = jobParameters;
        broadcastConnectivityCheckEvent();
        // Returning true tells the scheduler that work is still running, although `jobFinished`
        // was already called after the broadcast.
        return true;
    }

    public void jobFinished() {
        Log.i(TAG, "jobFinished...");
        jobFinished(mJobParameters, true);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the scheduler to reschedule the job if it is stopped early.
        return true;
    }
}
