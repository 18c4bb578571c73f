/*
 * Runs the handler's cache maintenance each time a broadcast arrives. The work runs on a new
 * thread, so onReceive returns at once and database work stays off the receiving thread.
 */
package com.sollevel.themis.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollevel.themis.ThemisHandler;
import com.sollevel.util.Log;

public class CacheMaintenanceReceiver extends BroadcastReceiver {
    private final String TAG = "OM.Themis.Db.CacheMaintenance";

    private ThemisHandler mThemisHandler;

    public CacheMaintenanceReceiver(ThemisHandler handler) {
        mThemisHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast starts its own thread, so maintenance runs can overlap if broadcasts
        // arrive close together.
        Thread performActionsThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "Initiating cache maintenance...");
                mThemisHandler.performCacheMaintenance();
            }

        });
        performActionsThread.start();
    }
}
