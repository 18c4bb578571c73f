package com.sollevel.osplugin.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.LocationRequest;
import com.sollevel.constants.EnumLocationPriority;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.osplugin.Initializer;
import com.sollevel.osplugin.location.util.GeoHash;
import com.sollevel.osplugin.location.util.WGS84Point;
import com.sollevel.util.StringUtil;

/**
 * Utility class for any location related functions.
 */
public class LocationUtil
{
    private static final String TAG = "SMC.LocationUtil";
    /**
     * The manager is cached statically after the first successful lookup. It stays null, and both
     * checks return false, while the initializer provides none.
     */
    private static LocationManager mLocationManager = null;
    public static final String SOURCE_GPS = "GPS";
    public static final String SOURCE_OTHER = "Other";

    public static int getLocationPriority(EnumLocationPriority priority)
    {
        // A null priority throws a NullPointerException on the switch. Any unlisted value maps to
        // no-power.
        switch (priority) {
            case PRIORITY_HIGH_ACCURACY:
                return LocationRequest.PRIORITY_HIGH_ACCURACY;
            case PRIORITY_BALANCED_POWER_ACCURACY:
                return LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
            default:
                return LocationRequest.PRIORITY_NO_POWER;
        }
    }

    private static boolean isNetworkProviderEnabled(Context context)
    {
        if (mLocationManager == null){
            mLocationManager = Initializer.getInstance(context).getLocationManagerInstance();
        }

        if (mLocationManager != null) {
            return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        return false;

    }

    private static boolean isGPSProviderEnabled(Context context)
    {
        if (mLocationManager == null) {
            mLocationManager = Initializer.getInstance(context).getLocationManagerInstance();
        }

        if (mLocationManager != null) {
            return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        return false;
    }

    /**
     * Determines whether any location updates are enabled.
     * @param context
     * @return true if any location updates are enabled. False otherwise.
     */
    public static boolean isAnyProviderEnabled(Context context)
    {
        // This is short-circuited: the network provider is checked only when GPS is disabled.
        return isGPSProviderEnabled(context) || isNetworkProviderEnabled(context);
    }

    /**
     * Returns the last location retrieved by location manager.
     * @param context
     * @return return the last location retrieved by location manager.
     */
    public static Location getLastLocation(Context context)
    {
        return LocationHelper.getInstance(context).getLastLocation();
    }

    /**
     * Returns the distance in meters between the two lat/lngs.
     * @param lat1
     * @param lng1
     * @param lat2
     * @param lng2
     * @return distance between two points in metres.
     */
    public static double distFrom(double lat1, double lng1, double lat2, double lng2)
    {
        // This uses the haversine formula with the WGS84 equatorial radius in meters. For example,
        // one degree of latitude gives about 6378137 × π/180 ≈ 111319 m.
        double earthRadius = 6378137;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.pow(Math.sin(dLng / 2), 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        // atan2 of √a and √(1−a) stays defined when a rounds to exactly 1 for antipodal points.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;
        return dist;
    }

    /**
     * Returns the distance in meters between a given latitude/longitude
     * and the point defined by a geohash.
     * @param lat1
     * @param lng1
     * @param geoHash
     * @return  distance between a point to a geohash-defined point in meters.
     */
    public static double distFrom(double lat1, double lng1, String geoHash)
    {
        // Unlike isWithinVicinity, this does not catch a null or unparsable geohash.
        GeoHash geohash = GeoHash.fromGeohashString(geoHash);
        WGS84Point geoHashPoint = geohash.getPoint();
        return LocationUtil.distFrom(lat1, lng1,
                                     geoHashPoint.getLatitude(),
                                     geoHashPoint.getLongitude());
    }

    /**
     * Determines whether the location is with a certain vicinity from geoHash.
     * @param location
     *            Current location.
     * @param geoHash
     *            Geo hash.
     * @param geoHashDownloadVicinity
     *            Geo hash vicinity.
     * @param defaultVicinity
     *            default vicinity.
     * @return True if the location is with geoHashDownloadVicinity from geoHash.
     *         False Otherwise.
     *
     *         Note: If geoHashDownloadVicinity is -1, defaultVicinity is used
     *         instead.
     */
    public static boolean isWithinVicinity(Location location,
                                           String geoHash,
                                           double geoHashDownloadVicinity,
                                           double defaultVicinity)
    {
        // The value -1 is a sentinel meaning the caller gave no vicinity. It is compared exactly,
        // so other negative values are not replaced and then always yield false.
        if (geoHashDownloadVicinity == -1) {
            geoHashDownloadVicinity = defaultVicinity;
        }
        // A null location, an empty geohash, or any exception results in false.
        boolean isInside = false;
        try {
            if (location != null && !StringUtil.isNullOrEmpty(geoHash)) {
                GeoHash geohash = GeoHash.fromGeohashString(geoHash);
                WGS84Point geoHashPoint = geohash.getPoint();
                double dist = distFrom(location.getLatitude(),
                                       location.getLongitude(),
                                       geoHashPoint.getLatitude(),
                                       geoHashPoint.getLongitude());
                // The boundary is inclusive, so a distance exactly equal to the vicinity counts as
                // inside.
                isInside = dist <= geoHashDownloadVicinity;
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return isInside;
    }

}
