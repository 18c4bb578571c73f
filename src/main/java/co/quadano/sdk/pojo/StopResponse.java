/*
 * Holds a session record that also carries stop data, such as stoppedAt, isStop and
 * chargeDateTime, together with charges, card detail, a rating and per-hotspot updates as nested
 * objects. It implements Serializable so a whole instance can be written with Java serialization,
 * which succeeds only if CardDetail, Charge, RatingObject and HotspotHistoryData are serializable
 * too. Two flags have a second accessor pair over the same field: isInAppPurchase through
 * isInAppPurchase() and getIsInAppPurchase(), and isStop through getStop() and getIsStop(). The
 * unannotated fields rely on Gson's default name matching and are skipped by a Gson that requires
 * @Expose.
 */
package co.quadano.sdk.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StopResponse implements Serializable {

    @SerializedName("chargeDateTime")
    @Expose
    private String chargeDateTime;

    /**
     * A primitive, so a missing chargedFor reads as 0.0.
     */
    @SerializedName("chargedFor")
    @Expose
    private double chargedFor;


    /**
     * Boxed, unlike chargedFor above, so an absent serviceCharge is null rather than 0.0, and
     * unboxing it in arithmetic throws NullPointerException.
     */
    @SerializedName("serviceCharge")
    @Expose
    private Double serviceCharge;


    /**
     * Gson builds this nested object from the cardDetail sub-object and leaves it null when the
     * key is absent; its setter and getter sit apart in the class but use this one field.
     */
    @SerializedName("cardDetail")
    @Expose
    private CardDetail cardDetail;

    public boolean isLaunchOffer() {
        return isLaunchOffer;
    }

    public void setLaunchOffer(boolean launchOffer) {
        isLaunchOffer = launchOffer;
    }

    /**
     * Has no annotations and stays false unless it is set through setLaunchOffer() or matched by
     * name during parsing.
     */
    private boolean isLaunchOffer;
    private String sessionType;

    /**
     * Reads the same field as isInAppPurchase(). setIsInAppPurchase() and setInAppPurchase()
     * likewise write the same field, so a change made through one pair shows through the other.
     */
    public boolean getIsInAppPurchase() {
        return isInAppPurchase;
    }

    public void setIsInAppPurchase(boolean InAppPurchase) {
        isInAppPurchase = InAppPurchase;
    }

    private boolean isInAppPurchase;

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * getStop()/setStop() and getIsStop()/setIsStop() all read and write the single isStop field.
     */
    public Boolean getStop() {
        return isStop;
    }

    public void setStop(Boolean stop) {
        isStop = stop;
    }

    @SerializedName("isStop")
    @Expose
    private Boolean isStop;

    public void setCardDetail(CardDetail cardDetail) {
        this.cardDetail = cardDetail;
    }

    public Double getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(Double serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public String getChargeDateTime() {

        return chargeDateTime;
    }

    public void setChargeDateTime(String chargeDateTime) {
        this.chargeDateTime = chargeDateTime;
    }

    public double getChargedFor() {
        return chargedFor;
    }

    public void setChargedFor(double chargedFor) {
        this.chargedFor = chargedFor;
    }

    public String getStoppedAt() {
        return stoppedAt;
    }

    public void setStoppedAt(String stoppedAt) {
        this.stoppedAt = stoppedAt;
    }

    @SerializedName("stoppedAt")
    @Expose
    private String stoppedAt;


    @SerializedName("unitPrice")
    @Expose
    private double unitPrice;
    @SerializedName("activeOffer")
    @Expose
    private Boolean activeOffer;
    @SerializedName("activeDataPlan")
    @Expose
    private Boolean activeDataPlan;
    @SerializedName("_dataPlan")
    @Expose
    private String DataPlan;

    @SerializedName("_device")
    @Expose
    private String Device;
    @SerializedName("chargePending")
    @Expose
    private Boolean chargePending;
    /**
     * A typed list of Charge objects, unlike the List<Object> in StartSession. The initializer
     * keeps it an empty list rather than null when _charges is absent.
     */
    @SerializedName("_charges")
    @Expose
    private List<Charge> Charges = new ArrayList<Charge>();
    @SerializedName("_id")
    @Expose
    private String Id;
    /**
     * __v is read as a long here, so a fractional value fails the parse; StartSession uses an
     * Integer and UpdateSession a double for the same key.
     */
    @SerializedName("__v")
    @Expose
    private long V;
    @SerializedName("startedAt")
    @Expose
    private String startedAt;

    /**
     * A primitive double, so a missing totalDataConsumed reads as 0.0.
     */
    @SerializedName("totalDataConsumed")
    @Expose
    private double totalDataConsumed;


    @SerializedName("dataLimit")
    @Expose
    private double dataLimit;
    /**
     * Boxed and null when missing, whereas UpdateSession stores totalSessionCost as a primitive
     * double that defaults to 0.0.
     */
    @SerializedName("totalSessionCost")
    @Expose
    private Double totalSessionCost;

    @SerializedName("rating")
    @Expose
    private RatingObject rating;

    /**
     * Declared as an ArrayList, so Gson builds an ArrayList of HotspotHistoryData. The getter
     * returns this same instance, so callers that modify it modify this object, and it has no
     * setter.
     */
    @SerializedName("hotSpotBasedUpdates")
    @Expose
    private ArrayList<HotspotHistoryData> hotSpotBasedUpdates;

    /**
     * totalCreditsUsed is a String while remainingCredits is a Double; none of these three fields
     * is annotated, so they depend on default name matching.
     */
    private String totalCreditsUsed;

    private Double remainingCredits;

    private String tokenType;

    public String getTotalCreditsUsed() {
        return totalCreditsUsed;
    }

    public void setTotalCreditsUsed(String totalCreditsUsed) {
        this.totalCreditsUsed = totalCreditsUsed;
    }

    public ArrayList<HotspotHistoryData> getHotSpotBasedUpdates() {
        return hotSpotBasedUpdates;
    }

    public String getTimeConsumedFormatted() {
        return timeConsumedFormatted;
    }

    /**
     * Holds the formatted time text from the JSON exactly as sent; only a getter exists.
     */
    @SerializedName("timeConsumedFormatted")
    @Expose
    private String timeConsumedFormatted;


    public RatingObject getRating() {
        return rating;
    }

    public void setRating(RatingObject rating) {
        this.rating = rating;
    }

    public CardDetail getCardDetail() {
        return cardDetail;
    }

    public Double getTotalSessionTime() {
        return totalSessionTime;
    }

    public void setTotalSessionTime(Double totalSessionTime) {
        this.totalSessionTime = totalSessionTime;
    }

    /**
     * Declared as a Double here, while StartSession and UpdateSession declare totalSessionTime as
     * a String.
     */
    private Double totalSessionTime;


    public Double getRemainingCredits() {
        return remainingCredits;
    }

    public void setRemainingCredits(Double remainingCredits) {
        this.remainingCredits = remainingCredits;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public Double getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(Double timeLimit) {
        this.timeLimit = timeLimit;
    }

    /**
     * Unannotated and boxed, so it stays null unless it is set or matched by name.
     */
    private Double timeLimit;

    public boolean isInAppPurchase() {
        return isInAppPurchase;
    }

    public void setInAppPurchase(boolean inAppPurchase) {
        isInAppPurchase = inAppPurchase;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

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

    public String getDataPlan() {
        return DataPlan;
    }

    public void setDataPlan(String dataPlan) {
        this.DataPlan = dataPlan;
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

    public Double getTotalSessionCost() {
        return totalSessionCost;
    }

    public void setTotalSessionCost(Double totalSessionCost) {
        this.totalSessionCost = totalSessionCost;
    }

    public double getTotalDataConsumed() {
        return totalDataConsumed;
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

    public void setDataLimit(double dataLimit) {
        this.dataLimit = dataLimit;
    }

    public long getV() {
        return V;
    }

    public void setV(long v) {
        this.V = v;
    }

    public List<Charge> getCharges() {
        return Charges;
    }

    public void setCharges(List<Charge> charges) {
        this.Charges = charges;
    }

}
