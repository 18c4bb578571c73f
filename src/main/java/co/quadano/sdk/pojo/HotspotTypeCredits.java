/*
 * Carries four credit amounts read by Gson from the upper-case JSON keys in @SerializedName,
 * exposed only through getters.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

public class HotspotTypeCredits {
    public double getPremiumCredits() {
        return premiumCredits;
    }

    /**
     * Primitive double, so this field and the other three read 0.0 when their key is missing from
     * the JSON.
     */
    @SerializedName("PREMIUM_CREDITS")
    private double premiumCredits;

    public double getPremiumFreeCredits() {
        return premiumFreeCredits;
    }

    @SerializedName("PREMIUM_FREE_CREDITS")
    private double premiumFreeCredits;

    public double getInflightCredits() {
        return inflightCredits;
    }

    @SerializedName("INFLIGHT_CREDITS")
    private double inflightCredits;

    public double getMelrerenCredits() {
        return melrerenCredits;
    }

    @SerializedName("MELREREN_CREDITS")
    private double melrerenCredits;
}
