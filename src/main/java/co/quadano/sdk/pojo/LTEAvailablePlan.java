/*
 * Pairs a title with BuyCreditModel plans read from the JSON key value. Both default to empty
 * values, so missing keys give an empty title and list rather than null.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LTEAvailablePlan {

    @SerializedName("title")
    private String title = "";
    @SerializedName("value")
    private ArrayList<BuyCreditModel> availablePlans = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public ArrayList<BuyCreditModel> getAvailablePlans() {
        return availablePlans;
    }
}
