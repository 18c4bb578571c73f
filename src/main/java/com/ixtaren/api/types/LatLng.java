package com.ixtaren.api.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point in degrees, as geofence boundaries give it ("lat", "lng").
 */
public class LatLng implements Parcelable {
    private final double lat;
    private final double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Reads lat, then lng. This must stay in the order writeToParcel writes them.
     */
    protected LatLng(Parcel in) {
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the order the Parcel constructor reads back.
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild a LatLng from a Parcel.
     */
    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel source) {
            return new LatLng(source);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };
}
