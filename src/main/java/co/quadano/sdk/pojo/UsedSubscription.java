/*
 * Describes a subscription that Gson parses from keys named by @SerializedName, and exposes its
 * values through getters only, so outside code can't change an instance once it is built. No field
 * carries @Expose, so a Gson instance configured to include only @Expose fields leaves every field
 * at null, 0 or 0.0.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UsedSubscription {


    @SerializedName("active")
    private Boolean active;

    @SerializedName("cancel")
    private Boolean cancel;

    @SerializedName("validityInDays")
    private int validityInDays;

    @SerializedName("name")
    private String name;

    @SerializedName("expiresOn")
    private String expiresOn;

    @SerializedName("amount")
    private double amount;

    /**
     * Null rather than empty when the key is missing, and the getter returns the stored list
     * itself.
     */
    @SerializedName("networkCredits")
    private ArrayList<NetworkCredits> networkCredits;

    public Boolean getActive() {
        return active;
    }

    public Boolean getCancel() {
        return cancel;
    }

    public int getValidityInDays() {
        return validityInDays;
    }

    public String getName() {
        return name;
    }

    public String getExpiresOn() {
        return expiresOn;
    }

    public double getAmount() {
        return amount;
    }

    public ArrayList<NetworkCredits> getNetworkCredits() {
        return networkCredits;
    }
}
