/*
 * Widens the Wi-Fi check from PlatformLevel17 for API 18 and later. Scan-only mode counts as
 * enabled.
 */
package com.ixtaren.internal.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class PlatformLevel18 extends PlatformLevel17 {

    @Override
    public boolean isWiFiEnabled(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if(wifiManager == null) {
            return false;
        }

        // Level 18
        boolean enabled = false;
        try {
            // True when Wi-Fi is on, or off but still scanning. Any exception from either call
            // leaves the result false.
            enabled = wifiManager.isWifiEnabled() || wifiManager.isScanAlwaysAvailable();
        } catch (Exception e) {
            // Ignored; treated as disabled.
        }
        return enabled;
    }
}
