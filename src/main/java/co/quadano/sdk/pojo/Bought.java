/*
 * Holds one purchased data plan record as Gson maps it from JSON. The underscore-prefixed keys
 * _device, _id, _dataPlan and _charge are bound to capitalised fields, and the other fields match
 * their own key names. Every value is a wrapper type or a String, so any key absent from the JSON
 * leaves its field null, and callers must null-check before unboxing. The class is Serializable,
 * so a Bought can be passed whole wherever Java serialization is used.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Bought implements Serializable {
    @SerializedName("_device")
    @Expose
    private String Device;
    @SerializedName("_id")
    @Expose
    private String Id;
    @SerializedName("_dataPlan")
    @Expose
    private String DataPlan;
    /**
     * The Integer fields here (V, amountPaid, consumed, dataLimit) stay null when their key is
     * absent, where a primitive int would read 0.
     */
    @SerializedName("__v")
    @Expose
    private Integer V;
    @SerializedName("validTill")
    @Expose
    private String validTill;
    @SerializedName("boughtOn")
    @Expose
    private String boughtOn;
    @SerializedName("amountPaid")
    @Expose
    private Integer amountPaid;
    @SerializedName("consumed")
    @Expose
    private Integer consumed;
    @SerializedName("dataLimit")
    @Expose
    private Integer dataLimit;
    /**
     * Charge is the only nested object in this class; since Bought is Serializable,
     * Java-serializing a Bought with a non-null Charge succeeds only if ActiveCharge is
     * Serializable too.
     */
    @SerializedName("_charge")
    @Expose
    private ActiveCharge Charge;

    /**
     * isValid and paymentStatus are Boolean wrappers, so getIsValid and getPaymentStatus return
     * null when the response lacks the key, and testing them directly in an if can then throw
     * NullPointerException.
     */
    @SerializedName("isValid")
    @Expose
    private Boolean isValid;

    @SerializedName("paymentStatus")
    @Expose
    private Boolean paymentStatus;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public Boolean getIsValid() {
        return isValid;
    }

    public void setIsValid(Boolean isValid) {
        this.isValid = isValid;
    }

    public Boolean getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(Boolean paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     *
     * @return
     * The Device
     */
    public String getDevice() {
        return Device;
    }

    /**
     *
     * @param Device
     * The _device
     */
    public void setDevice(String Device) {
        this.Device = Device;
    }

    public String getDataPlan() {
        return DataPlan;
    }

    /**
     *
     * @param Id
     * The _dataPlan
     */
    public void setDataPlan(String Id) {
        this.DataPlan = Id;
    }

    public Integer getDataLimit() {
        return dataLimit;
    }

    public void setDataLimit(Integer Id) {
        this.dataLimit = Id;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String V) {
        this.validTill = V;
    }

    /**
     *
     * @return
     * The boughtOn
     */
    public String getBoughtOn() {
        return boughtOn;
    }

    /**
     *
     * @param boughtOn
     * The boughtOn
     */
    public void setBoughtOn(String boughtOn) {
        this.boughtOn = boughtOn;
    }

    public Integer getAmountPaid() {
        return amountPaid;
    }

    public void setAmountPaid(Integer amountPaid) {
        this.amountPaid = amountPaid;
    }

    public Integer getConsumed() {
        return consumed;
    }

    public void setConsumed(Integer consumed) {
        this.consumed = consumed;
    }

    public Integer getV() {
        return V;
    }

    public void setV(Integer v) {
        V = v;
    }

    public ActiveCharge getCharge() {
        return Charge;
    }

    public void setCharge(ActiveCharge charge) {
        Charge = charge;
    }
}
