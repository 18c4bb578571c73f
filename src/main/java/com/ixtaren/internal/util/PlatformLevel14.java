/*
 * Answers device questions on the PlatformLevel base type: restarting the task, network, airplane
 * mode and Wi-Fi state, scan timestamps and activity liveness. PlatformLevel17 and PlatformLevel18
 * extend this class and override selected methods.
 */
package com.ixtaren.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.concurrent.TimeUnit;

public class PlatformLevel14 extends PlatformLevel {

    @Override
    public void terminateApp(Context context, Class<? extends Activity> activityClass) {
        final Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK only takes effect together with NEW_TASK. The existing task is cleared and
        // activityClass becomes the root of a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean hasNetwork(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, this reports no network rather than throwing.
        if (cm == null) {
            return false;
        }
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which counts as offline.
        return (netInfo != null && netInfo.isConnected());
    }

    @Override
    public boolean isAirplaneMode(Context context) {
        // If the setting is missing, it defaults to 0 and reads as not in airplane mode.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    @Override
    public boolean isWiFiEnabled(Context context) {
        // The WifiManager comes from the application context, not the caller's context.
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    @Override
    public long getScanResultTimestampSeconds(ScanResult scanResult) {
        // Returns the current wall-clock time in seconds without reading scanResult.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    @Override
    public boolean isDestroyed(Activity activity) {
        // A null activity counts as destroyed.
        return activity == null || activity.isFinishing();
    }
}
