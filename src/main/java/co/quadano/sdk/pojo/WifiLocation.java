/*
 * Holds a location's coordinates as strings, taken from the JSON keys "long" and "lat", plus a
 * nested WifiDetails, and can travel inside an Android Parcel. writeToParcel writes longitute,
 * then latitude, then details, and the parcel constructor reads them back in exactly that order.
 * Because both coordinates are strings, swapping two writes would swap the values silently rather
 * than fail.
 */
package co.quadano.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WifiLocation implements Parcelable {
    @SerializedName("long")
    private String longitute;
    @SerializedName("lat")
    private String latitude;

    /**
     * Has no SerializedName, so Gson uses the key "details".
     */
    private WifiDetails details;

    protected WifiLocation(Parcel in) {
        longitute = in.readString();
        latitude = in.readString();
        // The WifiDetails class loader lets the parcel find its CREATOR. A null details written by
        // writeParcelable comes back as null.
        details = in.readParcelable(WifiDetails.class.getClassLoader());
    }

    public static final Creator<WifiLocation> CREATOR = new Creator<WifiLocation>() {
        @Override
        public WifiLocation createFromParcel(Parcel in) {
            return new WifiLocation(in);
        }

        @Override
        public WifiLocation[] newArray(int size) {
            return new WifiLocation[size];
        }
    };

    public String getLongitute() {
        return longitute;
    }

    public void setLongitute(String longitute) {
        this.longitute = longitute;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public WifiDetails getDetails() {
        return details;
    }

    public void setDetails(WifiDetails details) {
        this.details = details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(longitute);
        dest.writeString(latitude);
        // flags are passed through unchanged to the nested object.
        dest.writeParcelable(details, flags);
    }
}
