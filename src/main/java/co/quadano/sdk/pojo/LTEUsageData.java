/*
 * Holds one LTE data-usage record that Gson reads from JSON, with each field filled from the key
 * named in its annotation and exposed only through getters, since the class has no setters or
 * constructor. Data amounts are primitive doubles, so a missing key leaves 0.0. The Boolean flags
 * stay null when their key is missing, so callers must check them before unboxing.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;

public class LTEUsageData {
    @SerializedName("_id")
    private String id;

    @SerializedName("platform")
    private String platform;

    @SerializedName("packType")
    private String packType;

    /**
     * The byte-based limits sit beside totalData and availableData below; the code keeps both
     * pairs separately and never converts one into the other.
     */
    @SerializedName("totaldataLimitInBytes")
    private double totaldataLimitInBytes;

    @SerializedName("availabledataLimitInBytes")
    private double availabledataLimitInBytes;

    @SerializedName("availableData")
    private double availableData;

    @SerializedName("totalData")
    private double totalData;

    @SerializedName("header")
    private String header;

    @SerializedName("dataMessage")
    private String dataMessage;

    @SerializedName("isSubscription")
    private Boolean isSubscription;

    @SerializedName("active")
    private Boolean active;

    @SerializedName("isCanceled")
    private Boolean isCanceled;

    @SerializedName("planName")
    private String planName;

    /**
     * Kept as the raw JSON string rather than a number, so callers must parse it before doing
     * arithmetic.
     */
    @SerializedName("daysToExpire")
    private String daysToExpire;

    @SerializedName("expiryDate")
    private String expiryDate;

    @SerializedName("iccid")
    private String iccid;

    @SerializedName("productId")
    private String productId;

    @SerializedName("validity")
    private int validity;

    public String getIccid() {
        return iccid;
    }

    /**
     * Returns the isSubscription field; like getCanceled, the getter name drops the is prefix, and
     * the result is null when the key was absent.
     */
    public Boolean getSubscription() {
        return isSubscription;
    }

    public String getPackType() {
        return packType;
    }

    public double getTotaldataLimitInBytes() {
        return totaldataLimitInBytes;
    }

    public double getAvailabledataLimitInBytes() {
        return availabledataLimitInBytes;
    }

    public double getAvailableData() {
        return availableData;
    }

    public String getDataMessage() {
        return dataMessage;
    }

    public String getId() {
        return id;
    }

    public String getHeader() {
        return header;
    }

    public String getPlanName() {
        return planName;
    }

    public double getTotalData() {
        return totalData;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getDaysToExpire() {
        return daysToExpire;
    }

    public int getValidity() {
        return validity;
    }

    public Boolean getActive() {
        return active;
    }

    public Boolean getCanceled() {
        return isCanceled;
    }

    public String getProductId() {
        return productId;
    }

    public String getPlatform() {
        return platform;
    }
}
