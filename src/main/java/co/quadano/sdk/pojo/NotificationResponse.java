/*
 * Holds notification preference settings as Gson-mapped fields, five Boolean switches plus two
 * nested response objects, each with a getter and setter. Every field carries @Expose, so it is
 * kept even when Gson is built to exclude fields that lack that annotation.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationResponse {

    @SerializedName("sound")
    @Expose
    private Boolean sound;
    @SerializedName("whenCardCharged")
    @Expose
    private Boolean whenCardCharged;
    @SerializedName("whenSessionEnds")
    @Expose
    private Boolean whenSessionEnds;
    /**
     * The annotation string must match the JSON key exactly as spelled here; renaming the field
     * alone changes nothing, but changing this string stops the value from mapping.
     */
    @SerializedName("whenRefrralJoins")
    @Expose
    private Boolean whenRefrralJoins;
    @SerializedName("forNewOffers")
    @Expose
    private Boolean forNewOffers;
    @SerializedName("shareG")
    @Expose
    private ShareGResponse shareG;
    @SerializedName("carrier")
    @Expose
    private CarrierResponse carrier;

    /**
     * Each Boolean getter returns null when its key was missing, so unboxing into boolean needs a
     * null check first.
     */
    public Boolean getSound() {
        return sound;
    }

    public void setSound(Boolean sound) {
        this.sound = sound;
    }

    public Boolean getWhenCardCharged() {
        return whenCardCharged;
    }

    public void setWhenCardCharged(Boolean whenCardCharged) {
        this.whenCardCharged = whenCardCharged;
    }

    public Boolean getWhenSessionEnds() {
        return whenSessionEnds;
    }

    public void setWhenSessionEnds(Boolean whenSessionEnds) {
        this.whenSessionEnds = whenSessionEnds;
    }

    public Boolean getWhenRefrralJoins() {
        return whenRefrralJoins;
    }

    public void setWhenRefrralJoins(Boolean whenRefrralJoins) {
        this.whenRefrralJoins = whenRefrralJoins;
    }

    public Boolean getForNewOffers() {
        return forNewOffers;
    }

    public void setForNewOffers(Boolean forNewOffers) {
        this.forNewOffers = forNewOffers;
    }

    public ShareGResponse getShareG() {
        return shareG;
    }

    public void setShareG(ShareGResponse shareG) {
        this.shareG = shareG;
    }

    public CarrierResponse getCarrier() {
        return carrier;
    }

    public void setCarrier(CarrierResponse carrier) {
        this.carrier = carrier;
    }

}
