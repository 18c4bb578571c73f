package co.quadano.sdk.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import co.quadano.sdk.ShareGApplication;

import java.util.List;

/**
 * Forgets, off the main thread, the Wi-Fi networks whose SSID is the argument given to
 * execute("..."); an empty argument forgets the hotspot this app connected to (recorded by
 * ShareGApplication.setConnectedSSID), so it does not reconnect by itself.
 */
public class RemoveNetworkTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final WifiManager wifiManager;

    public RemoveNetworkTask(Context context) {
        // The application context is kept so the task does not hold on to an activity while it
        // runs.
        this.context = context == null ? null : context.getApplicationContext();
        wifiManager = context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected Void doInBackground(String... params) {
        // Without a context there is no WifiManager, and the task does nothing.
        if (wifiManager == null) {
            return null;
        }
        // A missing or null argument counts as empty.
        String ssid = params.length > 0 && params[0] != null ? params[0] : "";
        if (ssid.isEmpty()) {
            ShareGApplication.onRemoveSavedWifi(context);
            return null;
        }
        try {
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            if (configuredNetworks == null) {
                return null;
            }
            for (WifiConfiguration configuration : configuredNetworks) {
                // WifiConfiguration.SSID holds a plain SSID in double quotes, so the name is
                // quoted before comparing; every match is removed.
                if (("\"" + ssid + "\"").equals(configuration.SSID)) {
                    wifiManager.removeNetwork(configuration.networkId);
                }
            }
            // Saved once, after all matches are removed.
            wifiManager.saveConfiguration();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
