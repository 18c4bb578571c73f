/*
 * Describes one stored payment card as Gson-mapped string fields plus a default flag, each with a
 * getter and setter; every field carries @Expose.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentMethodResponse {

    @SerializedName("cardStripeID")
    @Expose
    private String cardStripeID;
    /**
     * Kept as a String, so a value such as 0042 keeps its leading zeros.
     */
    @SerializedName("cardLast4")
    @Expose
    private String cardLast4;
    @SerializedName("cardBrand")
    @Expose
    private String cardBrand;
    @SerializedName("cardFunding")
    @Expose
    private String cardFunding;
    @SerializedName("cardCountry")
    @Expose
    private String cardCountry;
    /**
     * The JSON key default is a Java keyword, so the field is named _default and the annotation
     * maps it; getDefault and setDefault expose it.
     */
    @SerializedName("default")
    @Expose
    private Boolean _default;

    public String getCardStripeID() {
        return cardStripeID;
    }

    public void setCardStripeID(String cardStripeID) {
        this.cardStripeID = cardStripeID;
    }

    public String getCardLast4() {
        return cardLast4;
    }

    public void setCardLast4(String cardLast4) {
        this.cardLast4 = cardLast4;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }

    public String getCardFunding() {
        return cardFunding;
    }

    public void setCardFunding(String cardFunding) {
        this.cardFunding = cardFunding;
    }

    public String getCardCountry() {
        return cardCountry;
    }

    public void setCardCountry(String cardCountry) {
        this.cardCountry = cardCountry;
    }

    /**
     * Returns null when the key was absent, so check before unboxing.
     */
    public Boolean getDefault() {
        return _default;
    }

    public void setDefault(Boolean _default) {
        this._default = _default;
    }

}
