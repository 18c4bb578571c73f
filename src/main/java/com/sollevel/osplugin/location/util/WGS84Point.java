package com.sollevel.osplugin.location.util;

/**
 * A point on the earth in WGS84 degrees.
 */
public class WGS84Point
{
    private final double mLatitude;
    private final double mLongitude;

    /**
     * Values are stored as given; no range check or wrapping happens here.
     */
    public WGS84Point(double latitude, double longitude)
    {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude()
    {
        return mLatitude;
    }

    public double getLongitude()
    {
        return mLongitude;
    }
}
