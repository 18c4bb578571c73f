package com.ixtaren.api.types.geofence.area;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtaren.api.types.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PolygonBoundary class, which represents a many-pointed boundary object.
 */
public class PolygonBoundary extends Boundary {

    @SerializedName("points")
    private List<LatLng> points;

    /**
     * Instantiates a new Polygon boundary.
     *
     * @param points the list of LatLng points making up the polygon surface
     */
    public PolygonBoundary(List<LatLng> points) {
        // Null or empty input is replaced with an empty list, so getPoints never returns null.
        this.points = validatePointList(points);
    }

    private PolygonBoundary(Parcel in) {
        final List<LatLng> latLngs = new ArrayList<>();
        // Reads the list written by writeTypedList; a count of zero yields an empty list, which
        // validatePointList then normalizes.
        in.readTypedList(latLngs, LatLng.CREATOR);
        this.points = validatePointList(latLngs);
    }

    private List<LatLng> validatePointList(final List<LatLng> points) {
        // A non-empty list is stored as given, so later changes by the caller show through. The
        // empty replacement is immutable, and adding to it throws.
        return (points != null && !points.isEmpty()) ? points : Collections.<LatLng>emptyList();
    }

    /**
     * Gets the list of LatLng points which make up the polygon region
     *
     * @return the polygon's points
     */
    public List<LatLng> getPoints() {
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // points is never null here, so a count is always written, zero for an empty polygon.
        dest.writeTypedList(this.points);
    }

    public static final Parcelable.Creator<PolygonBoundary> CREATOR = new Parcelable.Creator<PolygonBoundary>() {
        @Override
        public PolygonBoundary createFromParcel(Parcel source) {
            return new PolygonBoundary(source);
        }

        @Override
        public PolygonBoundary[] newArray(int size) {
            return new PolygonBoundary[size];
        }
    };

    @Override
    public BoundaryDataType boundaryDataType() {
        return BoundaryDataType.MULTI_POINT;
    }
}
