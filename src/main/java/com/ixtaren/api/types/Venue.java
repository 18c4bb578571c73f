package com.ixtaren.api.types;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place a geofence may be tied to: its id and name.
 */
public class Venue implements Parcelable {
    private final String id;
    private final String name;

    public Venue(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads id, then name. This must match writeToParcel. A null string written comes back null.
     */
    protected Venue(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads them back.
        dest.writeString(id);
        dest.writeString(name);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild a Venue from a Parcel.
     */
    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel source) {
            return new Venue(source);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
