/*
 * Describes one data plan as returned in JSON: name, description, data amount, cost, validity
 * period, active flag, creation time, carrier ID and a __v field, each Gson-mapped with a getter
 * and setter. It implements Serializable, so instances and all their fields can be written through
 * Java object serialization.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlanDetail implements Serializable {
    /**
     * The JSON keys _id and __v map onto fields named Id and V; the getters getId and getV keep
     * those names.
     */
    @SerializedName("_id")
    @Expose
    private String Id;
    @SerializedName("dataPlanName")
    @Expose
    private String dataPlanName;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * dataValue and cost are primitive doubles, so a missing key leaves 0.0, which cannot be told
     * apart from a real zero.
     */
    @SerializedName("dataValue")
    @Expose
    private double dataValue;
    @SerializedName("cost")
    @Expose
    private double cost;
    /**
     * Boxed Integer that is null when the key is absent; assigning getValidityInDays to an int
     * then throws NullPointerException.
     */
    @SerializedName("validityInDays")
    @Expose
    private Integer validityInDays;
    @SerializedName("isActive")
    @Expose
    private Boolean isActive;
    /**
     * Held as the raw string from JSON; no date parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("carrierID")
    @Expose
    private String carrierID;
    @SerializedName("__v")
    @Expose
    private Integer V;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Integer getValidityInDays() {
        return validityInDays;
    }

    public void setValidityInDays(Integer validityInDays) {
        this.validityInDays = validityInDays;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getDataValue() {
        return dataValue;
    }

    public void setDataValue(double dataValue) {
        this.dataValue = dataValue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDataPlanName() {
        return dataPlanName;
    }

    public void setDataPlanName(String dataPlanName) {
        this.dataPlanName = dataPlanName;
    }

    public String getCarrierID() {
        return carrierID;
    }

    public void setCarrierID(String carrierID) {
        this.carrierID = carrierID;
    }

    public Integer getV() {
        return V;
    }

    public void setV(Integer V) {
        this.V = V;
    }

}
