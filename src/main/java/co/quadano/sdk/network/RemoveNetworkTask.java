package co.quadano.sdk.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import java.util.List;

/**
 * Forgets, off the main thread, the Wi-Fi networks this app configured whose SSID is the argument
 * given to execute("..."); an empty argument forgets all of them, so a hotspot left behind does not
 * reconnect by itself.
 */
public class RemoveNetworkTask extends AsyncTask<String, Void, Void> {

    private final WifiManager wifiManager;

    public RemoveNetworkTask(Context context) {
        wifiManager = context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected Void doInBackground(String... params) {
        if (wifiManager == null) {
            return null;
        }
        String ssid = params.length > 0 && params[0] != null ? params[0] : "";
        try {
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks == null) {
                return null;
            }
            for (WifiConfiguration configuration : configuredNetworks) {
                if (ssid.isEmpty() || ("\"" + ssid + "\"").equals(configuration.SSID)) {
                    wifiManager.removeNetwork(configuration.networkId);
                }
            }
            wifiManager.saveConfiguration();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
