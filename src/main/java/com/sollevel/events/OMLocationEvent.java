package com.sollevel.events;

/**
 *
 * OMlocationEvent is an event that contains the result of a request for location.
 * It holds the location details which consist of lat. & long coordinates.
 */

public class OMLocationEvent extends OMEvent {

    /**
     * Coordinates are stored as strings; callers needing numbers must parse them, and no range
     * check happens here.
     */
    private String mLat;
    private String mLong;
    private String mProvider;
    private long mLocRetrievalTimems;
    private float mAccuracy;
    private long mElapsedRealTime;
    private double mAltitude;
    private float mBearing;
    private float mSpeed;

    /**
     * Latitude and longitude are both strings, the two timestamps both longs, and accuracy,
     * bearing and speed all floats, so swapping arguments of the same type compiles but stores
     * wrong values.
     */
    public OMLocationEvent(String latitude,
                           String longitude,
                           String provider,
                           long locRetrievalTimems,
                           float accuracy,
                           long elapsedRealTime,
                           double altitude,
                           float bearing,
                           float speed) {
        mLat = latitude;
        mLong = longitude;
        mProvider = provider;
        mLocRetrievalTimems = locRetrievalTimems;
        mAccuracy = accuracy;
        mElapsedRealTime = elapsedRealTime;
        mAltitude = altitude;
        mBearing = bearing;
        mSpeed = speed;
    }

    /**
     * Gets the last known latitude.
     */
    public String getLat() {
        return mLat;
    }

    /**
     * Gets the last known longitude.
     */
    public String getLong() {
        return mLong;
    }

    /**
     * @return location provider
     */
    public String getProvider() {
        return mProvider;
    }

    /**
     * @return time stamp of the location retrieval in ms
     */
    public long getLastLocationTime() {
        return mLocRetrievalTimems;
    }

    /**
     * @return accuracy in meters
     */
    public float getAccuracy() {
        return mAccuracy;
    }

    /**
     * @return location tracking time in nmillli second
     */
    public long getElapsedRealTime() {
        return mElapsedRealTime;
    }

    /**
     * @return altitude of latest location
     */
    public double getAltitude() {
        return mAltitude;
    }

    /**
     * @return bearing of last location changed update
     */
    public float getBearing() {
        return mBearing;
    }

    /**
     * @return speed
     */
    public float getSpeed() {
        return mSpeed;
    }

}
