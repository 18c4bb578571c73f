package co.quadano.sdk.pojo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A credit or data pack offered for sale.
 */
public class BuyCreditModel implements Serializable {
    /**
     * Gson fills these fields from the JSON keys named here; "_id" maps to id. There are no
     * setters, and a missing key leaves its field null.
     */
    @SerializedName("_id")
    private String id;
    @SerializedName("productId")
    private String productId;
    @SerializedName("packageId")
    private String packageId;
    @SerializedName("packType")
    private String packType;
    /**
     * credits, amount and data arrive as strings, so any arithmetic needs them parsed first.
     */
    @SerializedName("credits")
    private String credits;
    @SerializedName("amount")
    private String amount;
    @SerializedName("data")
    private String data;
    @SerializedName("dataMessage")
    private String dataMessage;
    @SerializedName("usageOne")
    private String usageOne;
    @SerializedName("usageTwo")
    private String usageTwo;
    @SerializedName("buttonText")
    private String buttonText;
    /**
     * The nested offer object, null when the reply has none.
     */
    @SerializedName("offer")
    private OffersInAppPuchase offer;

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackType() {
        return packType;
    }

    public String getCredits() {
        return credits;
    }

    public String getAmount() {
        return amount;
    }

    public String getData() {
        return data;
    }

    public String getDataMessage() {
        return dataMessage;
    }

    public String getUsageOne() {
        return usageOne;
    }

    public String getUsageTwo() {
        return usageTwo;
    }

    public String getButtonText() {
        return buttonText;
    }

    public OffersInAppPuchase getOffer() {
        return offer;
    }
}
