package co.quadano.sdk.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * Joins a WPA/WPA2 Wi-Fi network by its SSID and password.
 */
public class WifiHandler {

    private final WifiManager wifiManager;

    public WifiHandler(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Adds the network and switches to it; false when the system refuses either step. */
    public boolean connectToSelectedNetwork(String ssid, String password) {
        if (wifiManager == null || ssid == null) {
            return false;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration configuration = new WifiConfiguration();
        // WifiConfiguration expects the SSID and passphrase in double quotes; an unquoted value is
        // read as hex.
        configuration.SSID = "\"" + ssid + "\"";
        if (password == null || password.isEmpty()) {
            // An empty or missing password means an open network with no key management.
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            configuration.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(configuration);
        if (networkId == -1) {
            return false;
        }
        // Disconnect first, then enable this network with the others disabled and reconnect, so
        // the device moves over to it.
        wifiManager.disconnect();
        boolean enabled = wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
        return enabled;
    }
}
