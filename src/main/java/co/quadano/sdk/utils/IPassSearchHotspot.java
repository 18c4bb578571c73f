package co.quadano.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import androidx.core.content.ContextCompat;

/**
 * Location-based hotspot search: once the home has a location, the background service that
 * watches for Melreren networks near it and offers to connect (IPassWiFiAccessNotification) is
 * started, once.
 */
public class IPassSearchHotspot {

    public void StartGetHotspot(Location location, Activity activity) {
        // isStarted keeps repeated calls from starting the service twice; a missing location or
        // activity does nothing.
        if (location == null || activity == null || IPassWiFiAccessNotification.isStarted) {
            return;
        }
        // From Android 8 on, a service started this way must call startForeground soon after.
        ContextCompat.startForegroundService(activity, new Intent(activity, IPassWiFiAccessNotification.class));
    }
}
