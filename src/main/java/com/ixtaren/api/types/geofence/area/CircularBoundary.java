package com.ixtaren.api.types.geofence.area;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtaren.api.types.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * CircularBoundary class, represents a circular boundary of a Geofence. A CircularBoundary includes a center point
 * and a radius.
 */
public class CircularBoundary extends Boundary {

    /**
     * The JSON keys "radius" and "center" are what GeofenceBoundaryDeserializer looks for to
     * choose this class; renaming either changes how boundaries are parsed.
     */
    @SerializedName("radius")
    private double radius;
    @SerializedName("center")
    private LatLng center;

    /**
     * Instantiates a new Circular boundary.
     *
     * @param center the center
     * @param radius the radius
     */
    public CircularBoundary(LatLng center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    /**
     * Reads radius before center, matching writeToParcel; both sides must change together.
     */
    private CircularBoundary(Parcel in) {
        this.radius = in.readDouble();
        this.center = in.readParcelable(LatLng.class.getClassLoader());
    }

    /**
     * Gets the circular boundary's radius
     *
     * @return the radius as a double
     */
    public double getRadius() {
        return radius;
    }

    /**
     * Gets the circular boundary's center point
     *
     * @return the center point
     */
    public LatLng getCenter() {
        return center;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.radius);
        dest.writeParcelable(this.center, flags);
    }

    public static final Parcelable.Creator<CircularBoundary> CREATOR = new Parcelable.Creator<CircularBoundary>() {
        @Override
        public CircularBoundary createFromParcel(Parcel source) {
            return new CircularBoundary(source);
        }

        @Override
        public CircularBoundary[] newArray(int size) {
            return new CircularBoundary[size];
        }
    };

    /**
     * Reported as SINGLE_POINT because the area is defined by one center and a radius.
     */
    @Override
    public BoundaryDataType boundaryDataType() {
        // CircularBoundary uses a center point and a single radius to represent its boundary.
        return BoundaryDataType.SINGLE_POINT;
    }
}
