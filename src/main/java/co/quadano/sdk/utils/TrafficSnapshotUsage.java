/*
 * Builds a device-wide TrafficRecord plus a per-UID TrafficRecord for each distinct UID among the
 * installed applications. Each record is labelled with a package name and an app label. Packages
 * sharing a UID collapse into one entry, because later puts overwrite earlier ones. Both maps are
 * filled in the same loop, so the package name and label kept for a UID come from the same,
 * last-listed, package.
 */
package co.quadano.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;

public class TrafficSnapshotUsage {
    TrafficRecord device = null;
    HashMap<Integer, TrafficRecord> apps = new HashMap<>();

    public TrafficSnapshotUsage(Context context) {
        device = new TrafficRecord();
        HashMap<Integer, String> pkgNameWithUID = new HashMap<>();
        HashMap<Integer, String> pkgNameWithAppName = new HashMap<>();

        // Flags 0 requests the basic ApplicationInfo for each installed package.
        List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(0);

        for (ApplicationInfo application : applications) {
            pkgNameWithUID.put(application.uid, application.packageName);
            pkgNameWithAppName.put(application.uid, getAppName(context.getPackageManager(), application.packageName));
        }

        // Each UID's counters are read once here, after the names are gathered. HashMap iteration
        // order is unspecified.
        for (Integer uid : pkgNameWithUID.keySet()) {
            apps.put(uid, new TrafficRecord(uid, pkgNameWithUID.get(uid), pkgNameWithAppName.get(uid)));
        }
    }

    public TrafficRecord getDevice() {
        return device;
    }

    public HashMap<Integer, TrafficRecord> getApps() {
        return apps;
    }

    /**
     * Returns the package's label as a String, or "(unknown)" when the package manager cannot find
     * the package.
     */
    private String getAppName(PackageManager pm, String packageName) {
        String appName = "(unknown)";
        ApplicationInfo app = null;

        try {
            app = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // no-op; app not found
        }

        if (app != null) {
            appName = String.valueOf(pm.getApplicationLabel(app));
        }

        return (appName);
    }

}
