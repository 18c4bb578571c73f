package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model with the same keys as DataPlan, but every field is boxed and starts out null.
 */
public class DataPlanRecommendation implements Serializable {

    @SerializedName("_id")
    @Expose
    private String Id;
    @SerializedName("__v")
    @Expose
    private Integer V;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("carrierID")
    @Expose
    private String carrierID;
    @SerializedName("dataPlanName")
    @Expose
    private String dataPlanName;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Boxed Double; getDataValue unboxes it and throws a NullPointerException if it was never set.
     */
    @SerializedName("dataValue")
    @Expose
    private Double dataValue;
    /**
     * Boxed Double; getCost unboxes it and throws a NullPointerException if it was never set.
     */
    @SerializedName("cost")
    @Expose
    private Double cost;
    @SerializedName("validityInDays")
    @Expose
    private Integer validityInDays;
    @SerializedName("isActive")
    @Expose
    private Boolean isActive;

    /**
     *
     * @return
     * The Id
     */
    public String getId() {
        return Id;
    }

    /**
     *
     * @param Id
     * The _id
     */
    public void setId(String Id) {
        this.Id = Id;
    }

    /**
     * 
     * @return
     *     The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * 
     * @param createdAt
     *     The created_at
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * 
     * @return
     *     The CarrierID
     */
    public String getCarrierID() {
        return carrierID;
    }

    /**
     * 
     * @param CarrierID
     *     The carrierID
     */
    public void setCarrierID(String CarrierID) {
        this.carrierID = CarrierID;
    }

    /**
     * 
     * @return
     *     The DataPlanName
     */
    public String getDataPlanName() {
        return dataPlanName;
    }

    /**
     * 
     * @param DataPlanName
     *     The dataPlanName
     */
    public void setDataPlanName(String DataPlanName) {
        this.dataPlanName = DataPlanName;
    }

    /**
     * 
     * @return
     *     The Description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 
     * @param Description
     *     The description
     */
    public void setDescription(String Description) {
        this.description = Description;
    }

    /**
     * 
     * @return
     *     The DataValue
     */
    public double getDataValue() {
        // Auto-unboxing: with dataValue null this line throws a NullPointerException.
        return dataValue;
    }

    /**
     * 
     * @param DataValue
     *     The dataValue
     */
    public void setDataValue(double DataValue) {
        this.dataValue = DataValue;
    }

    /**
     * 
     * @return
     *     The Cost
     */
    public double getCost() {
        // Auto-unboxing: with cost null this line throws a NullPointerException.
        return cost;
    }

    /**
     * 
     * @param Cost
     *     The cost
     */
    public void setCost(double Cost) {
        this.cost = Cost;
    }

    /**
     * 
     * @return
     *     The ValidityInDays
     */
    public Integer getValidityInDays() {
        return validityInDays;
    }

    /**
     * 
     * @param ValidityInDays
     *     The validityInDays
     */
    public void setValidityInDays(Integer ValidityInDays) {
        this.validityInDays = ValidityInDays;
    }

    /**
     * 
     * @return
     *     The IsActive
     */
    public Boolean getIsActive() {
        return isActive;
    }

    /**
     * 
     * @param IsActive
     *     The isActive
     */
    public void setIsActive(Boolean IsActive) {
        this.isActive = IsActive;
    }

    /**
     * 
     * @return
     *     The V
     */
    public Integer getV() {
        return V;
    }

    /**
     * 
     * @param V
     *     The __v
     */
    public void setV(Integer V) {
        this.V = V;
    }

}
