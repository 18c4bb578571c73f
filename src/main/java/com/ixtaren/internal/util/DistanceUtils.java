/*
 * Distance helpers for coordinates and plane points. The two haversine methods chain, with the
 * metre version scaling the kilometre one. The Android-backed method measures between two
 * FoursquareLocation objects.
 */
package com.ixtaren.internal.util;

import android.location.Location;

import com.ixtaren.api.FoursquareLocation;

public class DistanceUtils {

    /**
     * Haversine formula.
     *
     * @return distance in kilometres
     */
    private static double haversineKilometres(double lat1, double lng1, double lat2, double lng2) {
        // Going by the formula, the central angle c is in radians, so R * c gives kilometres. For
        // example, (0,0) to (0,1) gives a ≈ 7.615e-5, c ≈ 0.017453 and about 111.32 km.
        final double R = 6378.1370d; // radius of Earth in kilometers
        final double lat = Math.toRadians(lat2 - lat1);
        final double lng = Math.toRadians(lng2 - lng1);
        final double a =
                Math.sin(lat / 2) * Math.sin(lat / 2)
                        + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                        * Math.sin(lng / 2) * Math.sin(lng / 2);
        final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return R * c;
    }

    /**
     * Computes the Haversine distance between positions.
     *
     * @return distance in meters
     */
    public static double haversineMetres(double lat1, double lng1, double lat2, double lng2) {
        return 1000d * haversineKilometres(lat1, lng1, lat2, lng2);
    }

    /**
     * Returns metres as a float. A null location on either side yields 0, the same value as two
     * identical positions.
     */
    public static float distanceBetween(FoursquareLocation loc1, FoursquareLocation loc2) {
        if (loc1 == null || loc2 == null) {
            return 0;
        } else {
            // With a one-element array, Location.distanceBetween stores only the distance and
            // skips the bearings.
            float[] result = new float[1];
            android.location.Location.distanceBetween(loc1.getLat(),
                    loc1.getLng(),
                    loc2.getLat(),
                    loc2.getLng(), result);
            return result[0];
        }
    }

    /**
     * Calculates the Euclidian distance between the given pair of doubles.
     */
    public static double distance(double x1, double y1, double x2, double y2) {
        // For example, (0,0) and (3,4) give sqrt(9 + 16) = 5.
        return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }
}
