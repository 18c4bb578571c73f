package com.bramevel.location;

import android.location.Location;

/**
 * Public counterpart of ILocationUpdater, with the same single method, for callers outside the
 * package.
 */
public interface LSLocationListener {
    void onLocationChanged(Location location);
}
