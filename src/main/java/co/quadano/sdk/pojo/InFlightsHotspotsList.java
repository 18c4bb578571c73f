/*
 * Groups two InFlightWifi lists read by Gson from the keys in @SerializedName. Neither list has an
 * initializer, so a missing key leaves it null. The getters and setters hand over the list
 * references themselves.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InFlightsHotspotsList {

    @SerializedName("inflighthotspots")
    private ArrayList<InFlightWifi> inflighthotspots;

    @SerializedName("gogoinflight")
    private ArrayList<InFlightWifi> gogoinflight;

    public ArrayList<InFlightWifi> getInflighthotspots() {
        return inflighthotspots;
    }

    public void setInflighthotspots(ArrayList<InFlightWifi> inflighthotspots) {
        this.inflighthotspots = inflighthotspots;
    }

    public ArrayList<InFlightWifi> getGogoinflight() {
        return gogoinflight;
    }

    public void setGogoinflight(ArrayList<InFlightWifi> gogoinflight) {
        this.gogoinflight = gogoinflight;
    }
}
