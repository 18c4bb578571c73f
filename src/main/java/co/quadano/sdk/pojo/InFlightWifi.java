/*
 * Describes an in-flight Wi-Fi entry: an airline, its SSID list and a provider. It is built either
 * directly or from an Android Parcel. The Parcel constructor reads Airline, the SSID list and
 * Provider in the same order writeToParcel writes them, and both must change together.
 */
package co.quadano.sdk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class InFlightWifi implements Parcelable {


    private String Airline;
    private ArrayList<String> SSID;
    private String Provider;

    /**
     * Stores the given list itself, so later changes by the caller show through getSSID.
     */
    public InFlightWifi(String airline, ArrayList<String> SSID, String provider) {
        Airline = airline;
        this.SSID = SSID;
        Provider = provider;
    }

    protected InFlightWifi(Parcel in) {
        Airline = in.readString();
        // Pairs with writeStringList: a null list written is read back as null, and otherwise a
        // new ArrayList is built.
        SSID = in.createStringArrayList();
        Provider = in.readString();
    }

    public static final Creator<InFlightWifi> CREATOR = new Creator<InFlightWifi>() {
        @Override
        public InFlightWifi createFromParcel(Parcel in) {
            return new InFlightWifi(in);
        }

        @Override
        public InFlightWifi[] newArray(int size) {
            return new InFlightWifi[size];
        }
    };

    public String getAirline() {
        return Airline;
    }

    public void setAirline(String airline) {
        Airline = airline;
    }

    public ArrayList<String> getSSID() {
        return SSID;
    }

    public void setSSID(ArrayList<String> SSID) {
        this.SSID = SSID;
    }

    public String getProvider() {
        return Provider;
    }

    public void setProvider(String provider) {
        Provider = provider;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Airline);
        dest.writeStringList(SSID);
        dest.writeString(Provider);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
