/*
 * Takes a device-wide TrafficRecord when constructed and exposes it together with a per-UID map of
 * records. This constructor leaves that map empty.
 */
package co.quadano.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class TrafficSnapshot {
    TrafficRecord device = null;
    HashMap<Integer, TrafficRecord> apps = new HashMap<>();

    public TrafficSnapshot(Context context) {
        device = new TrafficRecord();

}
    public TrafficRecord getDevice() {
        return device;
    }

    /**
     * Returns the internal map itself, so changes by callers alter this snapshot.
     */
    public HashMap<Integer, TrafficRecord> getApps() {
        return apps;
    }
    private String getAppName(PackageManager pm, String packageName)
    {
        String appName = "(unknown)";
        ApplicationInfo app = null;

        try
        {
            app = pm.getApplicationInfo(packageName, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // no-op; app not found
        }

        if (app != null)
        {
            appName = (String)pm.getApplicationLabel(app);
        }

        return (appName);
    }

}
