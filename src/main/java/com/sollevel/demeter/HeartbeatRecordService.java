package com.sollevel.demeter;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMHeartBeatRecordEvent;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.util.Log;

/**
 * HeartbeatRecordService is a job that requests a location update
 * and triggers the capture of a Demeter heartbeat record.
 */
public class HeartbeatRecordService extends JobService {
    private static String TAG = "HeartbeatRecordService";

    /**
     * Kept so that jobFinished() can report completion for this job.
     */
    JobParameters mJobParameters;

    private void requestLocationUpdate(){
        OMLocationRequestEvent locReq = new OMLocationRequestEvent(0,0,true);
        locReq.setForceUpdate(true);
        EventCenter.getInstance().broadcast(locReq);
    }

    private void broadcastHeartBeatRecordEvent(){
        OMHeartBeatRecordEvent heartBeatRecordEvent = new OMHeartBeatRecordEvent();
        EventCenter.getInstance().broadcast(heartBeatRecordEvent);
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.i(TAG, "onStartJob..");
        mJobParameters = jobParameters;

        requestLocationUpdate();

        broadcastHeartBeatRecordEvent();

        // Finish the job right away without waiting for the requested updates.
        jobFinished();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.i(TAG, "onStopJob..");
        // Returning true asks JobScheduler to reschedule the job if it is stopped.
        return true;
    }

    public void jobFinished(){
        Log.i(TAG, "jobFinished...");
        jobFinished(mJobParameters, true);
    }

}
