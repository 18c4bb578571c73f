package com.ixtaren.api.types.geofence.area;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Region defined by a center, a radius and a threshold, stored as given with no range checks.
 */
public class GeofenceRegion implements Parcelable {

    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;
    @SerializedName("radius")
    private double radius;
    @SerializedName("threshold")
    private double threshold;

    /**
     * Instantiates a new Geofence region.
     *
     * @param lat       the lat
     * @param lng       the lng
     * @param radius    the radius for registered geofences
     * @param threshold the threshold radius for registered geofences
     */
    public GeofenceRegion(double lat, double lng, double radius, double threshold) {
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.threshold = threshold;
    }

    /**
     * Order must match writeToParcel: lat, lng, radius, threshold. All four are doubles, so
     * swapping two reads mixes up values without any error.
     */
    private GeofenceRegion(Parcel in) {
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.radius = in.readDouble();
        this.threshold = in.readDouble();
    }

    /**
     * Gets lat.
     *
     * @return the lat
     */
    public double getLat() {
        return lat;
    }

    /**
     * Gets lng.
     *
     * @return the lng
     */
    public double getLng() {
        return lng;
    }

    /**
     * Gets radius.
     *
     * @return the radius
     */
    public double getRadius() {
        return radius;
    }

    /**
     * Gets threshold.
     *
     * @return the threshold
     */
    public double getThreshold() {
        return threshold;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout is four doubles in a fixed order; the parcel constructor reads them back
        // in the same sequence.
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeDouble(this.radius);
        dest.writeDouble(this.threshold);
    }

    public static final Creator<GeofenceRegion> CREATOR = new Creator<GeofenceRegion>() {
        @Override
        public GeofenceRegion createFromParcel(Parcel source) {
            return new GeofenceRegion(source);
        }

        @Override
        public GeofenceRegion[] newArray(int size) {
            return new GeofenceRegion[size];
        }
    };
}
