/*
 * Overrides PlatformLevel14 for API 17 and later. Airplane mode is read from Settings.Global, and
 * scan timestamps are converted from boot time to wall time. isDestroyed also uses
 * Activity.isDestroyed.
 */
package com.ixtaren.internal.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.concurrent.TimeUnit;

public class PlatformLevel17 extends PlatformLevel14 {

    @Override
    public boolean isAirplaneMode(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    @Override
    public long getScanResultTimestampSeconds(ScanResult scanResult) {
        // ScanResult.timestamp is in microseconds since boot. Now minus elapsedRealtime gives the
        // wall time at boot, and the scan's offset is added to that. For example, now = 1,000,000
        // ms, elapsed = 400,000 ms and timestamp = 350,000,000 µs give 950,000 ms, or 950 s.
        long realDeviceTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
                + TimeUnit.MICROSECONDS.toMillis(scanResult.timestamp);
        return TimeUnit.MILLISECONDS.toSeconds(realDeviceTime);
    }

    @Override
    public boolean isDestroyed(Activity activity) {
        // Level 17
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

}
