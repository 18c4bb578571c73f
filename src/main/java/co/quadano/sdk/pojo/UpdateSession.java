/*
 * Holds a session record with running totals: data consumed, cost, hotspot usage, credits before
 * the session and credits remaining. Most numeric fields are primitive doubles, so missing keys
 * read as 0, and several have twin setters, one taking a double and one taking an Integer that
 * converts through intValue(). The credit and hotspot values have getters only, so they are set by
 * parsing alone. isStop is reachable through two accessor pairs, as in StopResponse.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UpdateSession {


    /**
     * Elements arrive as untyped Gson values such as maps and Doubles; the initializer keeps the
     * list empty when _charges is missing.
     */
    @SerializedName("_charges")
    @Expose
    private List<Object> Charges = new ArrayList<Object>();
    @SerializedName("startedAt")
    @Expose
    private String startedAt;
    @SerializedName("dataLimit")
    @Expose
    private double dataLimit;
    @SerializedName("_id")
    @Expose
    private String Id;
    /**
     * __v is held as a double here, so a fractional value parses without error.
     */
    @SerializedName("__v")
    @Expose
    private double V;


    private Double timeLimit;

    public Double getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(Double timeLimit) {
        this.timeLimit = timeLimit;
    }

    @SerializedName("unitPrice")
    @Expose

    private double unitPrice;

    public String getTotalSessionTime() {
        return totalSessionTime;
    }

    public void setTotalSessionTime(String totalSessionTime) {
        this.totalSessionTime = totalSessionTime;
    }

    private String totalSessionTime;

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    private String sessionType;

    public double getDataPlanLimit() {
        return dataPlanLimit;
    }
    /**
     * Chosen when the argument's static type is Integer. A plain int such as setDataPlanLimit(5)
     * widens to the double overload instead, because Java tries widening before boxing. Passing
     * null also picks this overload, since null can't become a double, and intValue() then throws
     * NullPointerException.
     */
    public void setDataPlanLimit(Integer dataPlanLimit) {
        this.dataPlanLimit = dataPlanLimit.intValue();
    }
    public void setDataPlanLimit(double dataPlanLimit) {
        this.dataPlanLimit = dataPlanLimit;
    }
    public String getDataPlan() {
        return DataPlan;
    }
    public void setDataPlan(String dataPlan) {
        DataPlan = dataPlan;
    }

    public double getCarrierLastUsage() {
        return carrierLastUsage;
    }

    /**
     * Works like setDataPlanLimit(Integer): Integer.valueOf(7) stores 7.0, and a null argument
     * throws NullPointerException.
     */
    public void setCarrierLastUsage(Integer carrierLastUsage) {
        this.carrierLastUsage = carrierLastUsage.intValue();
    }

    public void setCarrierLastUsage(double carrierLastUsage) {
        this.carrierLastUsage = carrierLastUsage;
    }

    /**
     * getStop()/setStop() and getIsStop()/setIsStop() share the isStop field, so either pair sees
     * the other's writes.
     */
    public Boolean getStop() {
        return isStop;
    }

    public void setStop(Boolean stop) {
        isStop = stop;
    }

    public Boolean getIsStop() {
        return isStop;
    }

    public void setIsStop(Boolean isStop) {
        this.isStop = isStop;
    }

    public String getDevice() {
        return Device;
    }

    public void setDevice(String device) {
        this.Device = device;
    }

    public Boolean getChargePending() {
        return chargePending;
    }

    public void setChargePending(Boolean chargePending) {
        this.chargePending = chargePending;
    }
    public double getTotalSessionCost() {
        return totalSessionCost;
    }

    /**
     * Works like the other Integer setters, so a null argument throws NullPointerException instead
     * of clearing the cost.
     */
    public void setTotalSessionCost(Integer totalSessionCost) {
        this.totalSessionCost = totalSessionCost.intValue();
    }

    public void setTotalSessionCost(double totalSessionCost) {
        this.totalSessionCost = totalSessionCost;
    }

    public double getTotalDataConsumed() {
        return totalDataConsumed;
    }

    /**
     * Works like the other Integer overloads: Integer.valueOf(12) stores 12.0.
     */
    public void setTotalDataConsumed(Integer totalDataConsumed) {
        this.totalDataConsumed = totalDataConsumed.intValue();
    }

    public void setTotalDataConsumed(double totalDataConsumed) {
        this.totalDataConsumed = totalDataConsumed;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    public double getDataLimit() {
        return dataLimit;
    }

    /**
     * Works like the other Integer overloads; with null it throws NullPointerException.
     */
    public void setDataLimit(Integer dataLimit) {
        this.dataLimit = dataLimit.intValue();
    }

    public void setDataLimit(double dataLimit) {
        this.dataLimit = dataLimit;
    }

    public double getV() {
        return V;
    }

    /**
     * Works like the other Integer overloads: Integer.valueOf(3) stores 3.0.
     */
    public void setV(Integer v) {
        this.V = v.intValue();
    }

    public void setV(double v) {
        this.V = v;
    }

    public List<Object> getCharges() {
        return Charges;
    }

    public void setCharges(List<Object> charges) {
        this.Charges = charges;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * Works like the other Integer overloads; unitPrice keeps its double precision only through
     * the double setter.
     */
    public void setUnitPrice(Integer unitPrice) {
        this.unitPrice = unitPrice.intValue();
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    @SerializedName("activeOffer")
    @Expose
    private Boolean activeOffer;

    public Boolean getActiveOffer() {
        return activeOffer;
    }

    public void setActiveOffer(Boolean activeOffer) {
        this.activeOffer = activeOffer;
    }

    public Boolean getActiveDataPlan() {
        return activeDataPlan;
    }

    public void setActiveDataPlan(Boolean activeDataPlan) {
        this.activeDataPlan = activeDataPlan;
    }

    @SerializedName("activeDataPlan")
    @Expose
    private Boolean activeDataPlan;
    /**
     * Populated from dataPlanLimit in the JSON; the twin setters above both write here.
     */
    @SerializedName("dataPlanLimit")
    @Expose
    private double dataPlanLimit;
    @SerializedName("_dataPlan")
    @Expose
    private String DataPlan;
    @SerializedName("carrierLastUsage")
    @Expose
    private double carrierLastUsage;

    @SerializedName("isStop")
    @Expose
    private Boolean isStop;
    @SerializedName("_device")
    @Expose
    private String Device;
    @SerializedName("chargePending")
    @Expose
    private Boolean chargePending;
    /**
     * A primitive double, so a missing key reads as 0.0, unlike the boxed Double of the same name
     * in StopResponse.
     */
    @SerializedName("totalSessionCost")
    @Expose
    private double totalSessionCost;
    @SerializedName("totalDataConsumed")
    @Expose
    private double totalDataConsumed;


    @SerializedName("deviceCredits")
    @Expose
    private double deviceCredits;

    /**
     * The explicit = 0 runs in the no-arg constructor before Gson fills fields, so an absent key
     * leaves 0.0.
     */
    @SerializedName("currentHotSpotUsedCredits")
    @Expose
    private double currentHotSpotUsedCredits = 0;

    @SerializedName("currentHotSpotUsedData")
    @Expose
    private double currentHotSpotUsedData = 0;

    /**
     * A primitive double here but a boxed Double in StopResponse, so here a missing value reads as
     * 0.0 rather than null.
     */
    @SerializedName("remainingCredits")
    @Expose
    private double remainingCredits = 0;

    @SerializedName("creditsBeforeSession")
    @Expose
    private double creditsBeforeSession = 0;

    public String getTotalCreditsUsed() {
        return totalCreditsUsed;
    }

    public void setTotalCreditsUsed(String totalCreditsUsed) {
        this.totalCreditsUsed = totalCreditsUsed;
    }

    /**
     * Unannotated and kept as a String, the same as in StopResponse.
     */
    private String totalCreditsUsed;

    public ArrayList<HotspotHistoryData> getHotSpotBasedUpdates() {
        return hotSpotBasedUpdates;
    }

    /**
     * No setter exists, and the getter returns this list itself, so callers that modify it change
     * this object; it is null when the key is absent.
     */
    @SerializedName("hotSpotBasedUpdates")
    @Expose

    private ArrayList<HotspotHistoryData> hotSpotBasedUpdates;

    public double getDeviceCredits() {
        return deviceCredits;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    /**
     * Declared as a String here but as a Double in StopResponse; it is unannotated, so only
     * default name matching fills it.
     */
    private String serviceCharge;

    public double getCurrentHotSpotUsedCredits() {
        return currentHotSpotUsedCredits;
    }

    public double getCurrentHotSpotUsedData() {
        return currentHotSpotUsedData;
    }

    public double getRemainingCredits() {
        return remainingCredits;
    }

    public double getCreditsBeforeSession() {
        return creditsBeforeSession;
    }

    /**
     * Boxed, so getPostPaidFree() returns null when the key is missing.
     */
    @SerializedName("isPostPaidFree")
    @Expose
    private Boolean isPostPaidFree;

    public Boolean getPostPaidFree() {
        return isPostPaidFree;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }
}
