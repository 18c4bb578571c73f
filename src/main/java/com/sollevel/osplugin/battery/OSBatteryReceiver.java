/*
 * Turns system battery broadcasts into OM battery status events, sent through the base receiver's
 * broadcastEvent. Battery-changed intents are reported at most once every thirty minutes of
 * elapsed time. In mono-update mode, the first one is reported and the receiver unregisters itself
 * from the application context. Each power-save-mode change received is reported as an event that
 * carries only the power-saver flag.
 */
package com.sollevel.osplugin.battery;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.sollevel.events.OMBatteryStatusEvent;
import com.sollevel.osplugin.OSEventReceiver;
import com.sollevel.util.Log;

/**
 * Battery broadcast receiver that broadcasts our own OM battery events
 *
 */
public class OSBatteryReceiver extends OSEventReceiver {

    private static final String TAG = "OM.OSBatteryReceiver";
    /**
     * Elapsed realtime of the last reported battery change; 0 means none has been reported yet,
     * which lets the first one through.
     */
    private long mElapsedBatteryMonitor = 0;
    private boolean mIsMonoUpdate = false;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private final static int INTERVAL_THIRTY_MINUTES_MILLIS = 30 * 60 * 1000;

    public OSBatteryReceiver(boolean isMonoUpdate) {
        mIsMonoUpdate = isMonoUpdate;
    }  
    
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

		// Battery updates are throttled to every 30 minutes unless in mono-update mode
                long currentElapsedTime = SystemClock.elapsedRealtime();
                // Uses elapsed realtime so wall-clock changes don't move the throttle; for
                // example, a last report at 100,000 ms and now at 1,000,000 ms gives 900,000,
                // which is under 1,800,000, so the update is dropped.
                if (mIsMonoUpdate || mElapsedBatteryMonitor == 0
			|| ((currentElapsedTime - mElapsedBatteryMonitor) >= INTERVAL_THIRTY_MINUTES_MILLIS)) {

                    if (mIsMonoUpdate) {
                        try {
                            // Unregisters before reporting so a mono receiver reports once; a
                            // failure here, such as the receiver not being registered on that
                            // context, is only logged.
                            context.getApplicationContext().unregisterReceiver(this);
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }

                    onBatteryChanged(intent);
                    // The stamp is taken after the report, so the next thirty-minute window counts
                    // from when this one was handled.
                    mElapsedBatteryMonitor = SystemClock.elapsedRealtime();
                }
            } else if (action.equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) {
                PowerManager pwrMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                boolean isPowerSaverMode = pwrMgr.isPowerSaveMode();
                broadcastBatteryStatusEvent(isPowerSaverMode);
            }
        }
    }
    
    private void onBatteryChanged(Intent intent) {
        boolean isCharging = false;
        
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // FULL also counts as charging, so a full battery still on the charger reports isCharging
        // as true.
        isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);

        // Battery level in percent
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        
        // Float division scaled to percent; for example, level 45 with scale 50 gives 90.0.
        float batteryPct = (float) level / scale * 100; 
        Log.v(TAG, "battery percent: " + batteryPct + " isCharging: " + isCharging + " status: " + status);
        
        // A missing extra is passed on as -1; the other values keep the units the intent gives
        // them.
        int voltageLevel = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        int chargingPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        Log.v(TAG, "voltage Level: " + voltageLevel + " temperature: " + temperature);
        
        broadcastBatteryStatusEvent(isCharging, batteryPct, status, chargingPlugged, voltageLevel, temperature);
    }
    
    private void broadcastBatteryStatusEvent(boolean isCharging, float batteryPercent, int batteryStatus, int chargingPlugged, int voltageLevel, int temperature) {
        OMBatteryStatusEvent batStatus = new OMBatteryStatusEvent(isCharging, batteryPercent, batteryStatus, chargingPlugged, voltageLevel, temperature);
        broadcastEvent(batStatus);
    }
    
    private void broadcastBatteryStatusEvent(boolean isPowerSaverMode) {
        OMBatteryStatusEvent batStatus = new OMBatteryStatusEvent(isPowerSaverMode);
        broadcastEvent(batStatus);
    }
} // end of class
