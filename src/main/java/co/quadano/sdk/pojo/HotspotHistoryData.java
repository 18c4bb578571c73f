/*
 * Holds one per-hotspot usage update, read by Gson from the keys in @SerializedName;
 * HistoryResponse keeps a list of these. There are no setters, so values come only from
 * deserialization or from field access within the package.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

public class HotspotHistoryData {


    @SerializedName("totalDataConsumed")
    Double totalDataConsumed;

    public String getIpassMobileId() {
        return ipassMobileId;
    }

    @SerializedName("ipassMobileId")
     String ipassMobileId;


    @SerializedName("totalUpdateSessionDuration")
    String totalUpdateSessionDuration;

    /**
     * Primitive, so a missing key leaves 0.0, while the boxed totalDataConsumed and
     * totalCreditsUsed stay null.
     */
    @SerializedName("totalDataConsumedAndroid")
    private double totalDataConsumedAndroid;

    public double getTotalDataConsumedAndroid() {
        return totalDataConsumedAndroid;
    }

    @SerializedName("totalCreditsUsed")
    Double totalCreditsUsed;

    public Boolean getInFlight() {
        return isInFlight;
    }

    /**
     * The initializer runs in the implicit no-argument constructor, so a missing key gives false.
     * An explicit JSON null still sets null.
     */
    @SerializedName("isInFlight")
    Boolean isInFlight=false;

    public Double getTotalDataConsumed() {
        return totalDataConsumed;
    }

    public Double getTotalCreditsUsed() {
        return totalCreditsUsed;
    }

    public int getUsageType() {
        return usageType;
    }

    @SerializedName("usageType")
     int usageType;

    public String getTotalUpdateSessionDuration() {
        return totalUpdateSessionDuration;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    @SerializedName("updatedOn")
     String updatedOn;

    public String getHotspotSSID() {
        return hotspotSSID;
    }

    @SerializedName("hotspotSSID")
     String hotspotSSID;
}
