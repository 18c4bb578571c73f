package co.quadano.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's last known location, read once when made: from GPS if it has a fix, else from the
 * network provider. Tracking is enabled when location is permitted and a provider is on.
 */
public class GPSTracker {

    private boolean isGPSTrackingEnabled;
    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // && binds tighter than ||: this returns when there is no LocationManager, or when neither
        // fine nor coarse location is granted.
        if (locationManager == null
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // GPS is read first; network is read only if GPS gave no location. Tracking counts as
        // enabled when any provider is on, even if no location was found.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                isGPSTrackingEnabled = true;
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        }
    }

    public boolean getIsGPSTrackingEnabled() {
        return isGPSTrackingEnabled;
    }

    public Location getLocation() {
        return location;
    }

    public double getLatitude() {
        // 0 when there is no location, which cannot be told from the equator.
        return location != null ? location.getLatitude() : 0;
    }
}
