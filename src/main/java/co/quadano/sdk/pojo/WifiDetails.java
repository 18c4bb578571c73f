/*
 * Wraps one address string so that Gson can read it from the key "address" and Android components
 * can pass it as a Parcelable. The parcel constructor and writeToParcel must handle fields in the
 * same order, so a new field has to be added to both at the same position.
 */
package co.quadano.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WifiDetails implements Parcelable {
    @SerializedName("address")
    private String address;

    protected WifiDetails(Parcel in) {
        address = in.readString();
    }

    public static final Creator<WifiDetails> CREATOR = new Creator<WifiDetails>() {
        @Override
        public WifiDetails createFromParcel(Parcel in) {
            return new WifiDetails(in);
        }

        @Override
        public WifiDetails[] newArray(int size) {
            return new WifiDetails[size];
        }
    };

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
    }
}
