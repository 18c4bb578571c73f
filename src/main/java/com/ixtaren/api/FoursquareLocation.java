package com.ixtaren.api;

/**
 * A location fix: point, horizontal accuracy in metres and fix time in milliseconds.
 */
public class FoursquareLocation {
    private final double lat;
    private final double lng;
    private final double accuracy;
    private final long time;

    /**
     * Immutable. Nothing here checks that coordinates or accuracy are in range.
     */
    public FoursquareLocation(double lat, double lng, double accuracy, long time) {
        this.lat = lat;
        this.lng = lng;
        this.accuracy = accuracy;
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public long getTime() {
        return time;
    }
}
