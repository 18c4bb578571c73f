/*
 * Holds a session record parsed by Gson. Keys such as _id, _charges, _priceEvent and __v are bound
 * to fields with @SerializedName, while timeLimit, totalSessionTime, isLaunchOffer,
 * totalSessionCost and sessionType carry no annotations. Gson matches those unannotated fields by
 * their own names by default, but skips them when it is configured to include only @Expose fields,
 * leaving them null, false or 0. deviceCredits and isPostPaidFree have getters only, so outside
 * code can read them after parsing but not change them.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StartSession {


    @SerializedName("_priceEvent")
    @Expose
    private String PriceEvent;
    /**
     * The elements are typed Object, so Gson turns each JSON object into a map, each number into a
     * Double and each string into a String, and callers must cast. The initializer runs in the
     * implicit no-arg constructor before Gson fills fields, so an absent _charges key leaves an
     * empty list rather than null.
     */
    @SerializedName("_charges")
    @Expose
    private List<Object> Charges = new ArrayList<Object>();
    @SerializedName("startedAt")
    @Expose
    private String startedAt;
    /**
     * A primitive double, so getDataLimit returns 0.0 both for a real zero limit and for a missing
     * key.
     */
    @SerializedName("dataLimit")
    @Expose
    private double dataLimit;
    @SerializedName("_id")
    @Expose
    private String Id;

    /**
     * Boxed, so getPostPaidFree returns null rather than false when the key is absent.
     */
    @SerializedName("isPostPaidFree")
    @Expose
    private Boolean isPostPaidFree;

    @SerializedName("deviceCredits")
    @Expose
    private double deviceCredits;

    public Boolean getPostPaidFree() {
        return isPostPaidFree;
    }

    /**
     * A boxed Integer, so it stays null when __v is missing; the same key is a long in
     * StopResponse and a double in UpdateSession.
     */
    @SerializedName("__v")
    @Expose
    private Integer V;

    public double getDeviceCredits() {
        return deviceCredits;
    }

    public Integer getV() {
        return V;
    }

    public void setV(Integer v) {
        V = v;
    }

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

    /**
     * Declared as a String, whereas StopResponse declares a totalSessionTime field as a Double.
     */
    private String totalSessionTime;


    public boolean isLaunchOffer() {
        return isLaunchOffer;
    }

    public void setLaunchOffer(boolean launchOffer) {
        isLaunchOffer = launchOffer;
    }

    /**
     * A primitive that stays false unless it is set or matched by name during parsing; it is read
     * through isLaunchOffer() and written through setLaunchOffer().
     */
    private boolean isLaunchOffer;

    public double getTotalSessionCost() {
        return totalSessionCost;
    }

    public void setTotalSessionCost(double totalSessionCost) {
        this.totalSessionCost = totalSessionCost;
    }

    /**
     * An unannotated primitive double, so it reads 0.0 unless a key named totalSessionCost is
     * matched; StopResponse keeps the same name as a boxed Double.
     */
    private double totalSessionCost;


    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    private String sessionType;

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public double getUnitPrice() {
        return unitPrice;
    }


    /**
     * Both offer flags are boxed and stay null when their keys are missing.
     */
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

    public String getPriceEvent() {
        return PriceEvent;
    }

    public void setPriceEvent(String priceEvent) {
        this.PriceEvent = priceEvent;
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

    public void setDataLimit(double dataLimit) {
        this.dataLimit = dataLimit;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public List<Object> getCharges() {
        return Charges;
    }

    public void setCharges(List<Object> charges) {
        this.Charges = charges;
    }

}
