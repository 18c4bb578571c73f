/*
 * Carries a network-credit status that Gson reads from the JSON keys named in the annotations,
 * with read-only getters.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

public class NetworkCredits {
    @SerializedName("displayMessage")
    private String displayMessage;

    @SerializedName("usageType")
    private int usageType;

    @SerializedName("isInFlight")
    private Boolean isInFlight;

    @SerializedName("accessType")
    private String accessType;

    /**
     * Boxed Double, so it is null rather than 0.0 when the key is missing, unlike the int
     * usageType, which defaults to 0.
     */
    @SerializedName("remainingData")
    private Double remainingData;

    public String getDisplayMessage() {
        return displayMessage;
    }

    public int getUsageType() {
        return usageType;
    }

    public Boolean getInFlight() {
        return isInFlight;
    }

    public String getAccessType() {
        return accessType;
    }

    public Double getRemainingData() {
        return remainingData;
    }
}
