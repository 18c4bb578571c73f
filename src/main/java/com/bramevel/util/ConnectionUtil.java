package com.bramevel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class ConnectionUtil {

    /**
     * Check for the connectivity (WIFI or MDS ) within the application
     * @return true or false based on connectivity (WIFI or MDS)
     */
    public static boolean isConnected(Context context) {
        // Wi-Fi is checked first, so the active-network lookup runs only when Wi-Fi is not judged
        // connected.
        return isWifiConnected(context) || isMdsConnected(context);
    }

    /**
     * Check for the WIFI State
     * @param context
     * @return true if wifi connected else false
     */
    private static boolean isWifiConnected(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A disabled radio counts as disconnected without reading connection info.
        if (!wifi.isWifiEnabled()) {
            return false;
        }

        WifiInfo currentWifi = wifi.getConnectionInfo();
        String currentSsid = null;
        if (currentWifi != null) {
            currentSsid = currentWifi.getSSID();
        }
        boolean connected = false;
        // An empty or null SSID means not connected, whatever the IP or supplicant state.
        if (currentWifi != null && currentWifi.getSSID() != null &&
                currentWifi.getSSID().length() > 0) {
            String ssid = currentWifi.getSSID();
            boolean looksValid = currentSsid != null && ssid.equals(currentSsid);
            // An IP address of 0 means no address has been assigned yet, so the link is treated as
            // down.
            if (looksValid && currentWifi.getIpAddress() != 0) {
                // Only ASSOCIATED and COMPLETED count; every other supplicant state leaves the
                // result false.
                if (currentWifi.getSupplicantState() == SupplicantState.ASSOCIATED ||
                        currentWifi.getSupplicantState() == SupplicantState.COMPLETED) {
                    connected = true;
                }
            }
        }
        return connected;
    }

    /**
     * Check for the MDS connectivity
     * @param context
     * @return true if MDS connected else false
     */
    private static boolean isMdsConnected(Context context) {
        boolean isConnected = false;
        ConnectivityManager connManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo mdsNetwork = connManager.getActiveNetworkInfo();
            // Any active network other than Wi-Fi counts once it is connected, so this is true for
            // every connected non-Wi-Fi type.
            if (mdsNetwork != null && mdsNetwork.getType() != ConnectivityManager.TYPE_WIFI
                    && mdsNetwork.isConnected()) {
                isConnected = true;
            }
        }
        return isConnected;
    }
}
