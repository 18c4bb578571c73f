/*
 * Picks an implementation of these device-state and app-lifecycle queries from the running SDK
 * level; callers get an instance through get() and call the abstract hooks on it.
 */
package com.ixtaren.internal.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;

/**
 * General polyfills for Android functionality.
 */
public abstract class PlatformLevel {

    public static PlatformLevel get() {
        // Levels 14 to 16 map to PlatformLevel14 and 17 maps to PlatformLevel17; every other
        // level, including any below 14, falls to PlatformLevel18. Each call creates a new
        // instance.
        switch (Build.VERSION.SDK_INT) {
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
            case Build.VERSION_CODES.JELLY_BEAN:
                return new PlatformLevel14();
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                return new PlatformLevel17();
            default:
                return new PlatformLevel18();
        }
    }

    public abstract void terminateApp(Context applicationContext, Class<? extends Activity> activityClass);

    public abstract boolean hasNetwork(Context context);

    public abstract boolean isAirplaneMode(Context context);

    public abstract boolean isWiFiEnabled(Context context);

    public abstract long getScanResultTimestampSeconds(ScanResult scanResult);

    public abstract boolean isDestroyed(Activity activity);
}
