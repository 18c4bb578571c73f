package com.bramevel.location;

import android.location.Location;

/**
 * Where a location service delivers each fix it gets.
 */
interface ILocationUpdater {
    void onLocationChanged(Location location);
}
