/*
 * Controls the device's Wi-Fi hotspot through reflective calls to WifiManager's hidden methods. It
 * can also open the screen that grants permission to write system settings. Every reflective call
 * catches all exceptions, prints them and returns false, so callers see failure only as a false
 * result.
 */
package co.quadano.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

public class WifiApManager {
    private final WifiManager mWifiManager;
    public static final String TAG 	= "ApManager";
    private Context context;

    /**
     * WifiApManager constructor
     */

    public WifiApManager(Context context) {
        this.context = context;
        mWifiManager 	= (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    }


    /**
     * Does nothing below API 23. Otherwise it opens the screen for this package if write
     * permission is missing, or always when force is true. NEW_TASK lets a non-activity context
     * start it.
     */
    public void showWritePermissionSettings(boolean force) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final boolean system_granted_write_settings = Settings.System.canWrite(context);

            if (!system_granted_write_settings || force) {
                final Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Check if AP state is on
     */
    public boolean isApOn()
    {
        try {
            // getDeclaredMethod finds only methods declared on the manager's own runtime class,
            // not inherited ones. Any failure yields false.
            Method method 	= mWifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(mWifiManager);
        }
        catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }


    /**
     * Start AccessPoint mode
     * @return - operation status
     */

    public boolean turnWifiApOn()
    {
        try {
            // Passes a null configuration and returns true once the call returns, whatever the
            // invoked method reports.
            mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class).invoke(mWifiManager, null, true);
            return true;
        }
        catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return false;
    }


    /**
     * Stop AccessPoint mode
     * @return - operation status
     */
    public boolean turnWifiApOff() {
        try {
            mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class).invoke(mWifiManager, null, false);
            return true;
        }
        catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    public boolean createNewNetwork(String SSID, String Key)
    {
        // Turns off station Wi-Fi and stops any running hotspot before the new configuration is
        // applied.
        mWifiManager.setWifiEnabled(false);
        if(isApOn())
        {
            turnWifiApOff();
        }
        else
        {
            android.util.Log.e(TAG, "WifiAp is turned off");
        }

        WifiConfiguration wifiConfiguration = new WifiConfiguration();

        wifiConfiguration.SSID = SSID;
        wifiConfiguration.preSharedKey = Key;
        wifiConfiguration.allowedKeyManagement.set(4); // WPA2_PSK
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        try
        {
            Method setWifiApMethod = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Unlike turnWifiApOn, this returns the invoked method's own result.
            return (Boolean)setWifiApMethod.invoke(mWifiManager, wifiConfiguration, true);
        }
        catch (Exception ignored)
        {
            ignored.printStackTrace();
        }
        return false;
    }
}
