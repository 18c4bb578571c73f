/*
 * Reacts to a broadcast by sending a forced location request and then a heartbeat record event
 * through the shared EventCenter, and does no other work itself.
 */
package com.sollevel.demeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMHeartBeatRecordEvent;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.util.Log;

/**
 * HeartbeatRecordReceiver requests a location update and
 * triggers the capture of a Demeter heartbeat record.
 */
public class HeartbeatRecordReceiver extends BroadcastReceiver {
    private static String TAG = "HeartbeatRecordService";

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
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive..");

        // The forced location request is sent before the heartbeat event, and onReceive returns
        // without reading any result from either one.
        requestLocationUpdate();

        broadcastHeartBeatRecordEvent();
    }

}
