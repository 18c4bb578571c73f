/*
 * Models one history entry read by Gson from JSON: session times, data and credit totals, charges,
 * rating, card details and per-hotspot updates, each bound to the key in its @SerializedName. A
 * second group of fields carries no JSON annotation and is reached through plain setters: status,
 * session type, time limit, total session time, remaining credits, and the launch-offer and
 * first-position flags. Every accessor reads or writes one field directly and nothing is computed.
 * The one exception is getItemType, which returns a constant for the HistoryListItems contract.
 */
package co.quadano.sdk.pojo;

import co.quadano.sdk.utils.HistoryListItems;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HistoryResponse implements HistoryListItems {
    /**
     * Boxed Double, so it stays null when the key is absent, and unboxing it unchecked throws
     * NullPointerException. The same holds for every other Double, Boolean and Integer field here.
     */
    @SerializedName("carrierLastUsage")
    @Expose
    private Double carrierLastUsage;
    /**
     * Starts as an empty list because the implicit no-argument constructor runs the initializer,
     * so a response without _charges yields an empty list rather than null. An explicit JSON null,
     * or setCharges(null), still leaves null.
     */
    @SerializedName("_charges")
    @Expose
    private List<Charge> Charges = new ArrayList<>();
    @SerializedName("_id")
    @Expose
    private String Id;
    @SerializedName("_device")
    @Expose
    private String Device;

    @SerializedName("timeConsumedFormatted")
    @Expose
    private String timeConsumedFormatted;
    @SerializedName("unitPrice")
    @Expose
    private Double unitPrice;

    private String remainingCredits;
    public Boolean getFirstPos() {
        return isFirstPos;
    }

    public void setFirstPos(Boolean firstPos) {
        isFirstPos = firstPos;
    }

    /**
     * Starts false, so getFirstPos returns false rather than null on a fresh instance.
     */
    private Boolean isFirstPos=false;
    public String getTimeConsumedFormatted() {
        return timeConsumedFormatted;
    }

    @SerializedName("rating")
    @Expose
    private RatingObject rating;
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Primitive, so it reads 0 until setStatus is called.
     */
    private int status;

    /**
     * Has no initializer, unlike Charges, so it is null when the key is missing.
     * getHotSpotBasedUpdates hands out this same list.
     */
    @SerializedName("hotSpotBasedUpdates")
    @Expose
    private ArrayList<HotspotHistoryData> hotSpotBasedUpdates;
    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id=id;
    }
    public RatingObject getRating() {
        return rating;
    }

    public void setRating(RatingObject rating) {
        this.rating = rating;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }
    private boolean isLaunchOffer;

    public boolean isLaunchOffer() {
        return isLaunchOffer;
    }

    public void setLaunchOffer(boolean launchOffer) {
        isLaunchOffer = launchOffer;
    }

    public Boolean getActiveOffer() {
        return activeOffer;
    }

    public String getRemainingCredits() {
        return remainingCredits;
    }

    public void setRemainingCredits(String remainingCredits) {
        this.remainingCredits = remainingCredits;
    }

    public void setActiveOffer(Boolean activeOffer) {
        this.activeOffer = activeOffer;
    }

    public Boolean getActiveDataPlan() {
        return activeDataPlan;
    }

    public CardDetail getCardDetail() {
        return cardDetail;
    }

    @SerializedName("activeOffer")
    @Expose
    private Boolean activeOffer;
    @SerializedName("activeDataPlan")
    @Expose
    private Boolean activeDataPlan;
    @SerializedName("cardDetail")
    @Expose
    private CardDetail cardDetail;
    @SerializedName("stoppedAt")
    @Expose
    private String stoppedAt;
    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("chargedFor")
    @Expose
    private Double chargedFor;
    @SerializedName("chargeDateTime")
    @Expose
    private String chargeDateTime;

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    private String sessionType;

    public double getTimeLimit() {
        return timeLimit;
    }

    public String getTotalSessionTime() {
        return totalSessionTime;
    }

    public void setTotalSessionTime(String totalSessionTime) {
        this.totalSessionTime = totalSessionTime;
    }

    private String totalSessionTime;

    public void setTimeLimit(double timeLimit) {
        this.timeLimit = timeLimit;
    }

    /**
     * Primitive double, so it defaults to 0.0 instead of null, unlike the boxed JSON numbers.
     */
    private double timeLimit;

    public void setCardDetail(CardDetail cardDetail) {
        this.cardDetail = cardDetail;
    }

    /**
     * Bound to the key __v and exposed only through getV and setV.
     */
    @SerializedName("__v")
    @Expose
    private Integer version;
    @SerializedName("dataLimit")
    @Expose
    private Double dataLimit;
    @SerializedName("startedAt")
    @Expose
    private String startedAt;
    @SerializedName("totalDataConsumed")
    @Expose
    private Double totalDataConsumed;
    @SerializedName("totalSessionCost")
    @Expose
    private Double totalSessionCost;
    @SerializedName("chargePending")
    @Expose
    private Boolean chargePending;
    /**
     * Two accessor pairs work on this one field: getStop/setStop and getIsStop/setIsStop. A write
     * through either pair is seen by both getters.
     */
    @SerializedName("isStop")
    @Expose
    private Boolean isStop;
    /**
     * Has only a getter, so after deserialization it changes only through reflection.
     */
    @SerializedName("totalCreditsUsed")
    @Expose
    private Double totalCreditsUsed;

    public Boolean getStop() {
        return isStop;
    }

    public void setStop(Boolean stop) {
        isStop = stop;
    }

    public void setActiveDataPlan(Boolean activeDataPlan) {
        this.activeDataPlan = activeDataPlan;
    }

    public Double getCarrierLastUsage() {
        return carrierLastUsage;
    }

    public void setCarrierLastUsage(Double carrierLastUsage) {
        this.carrierLastUsage = carrierLastUsage;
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
        Device = device;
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

    public Double getTotalDataConsumed() {
        return totalDataConsumed;
    }

    public void setTotalDataConsumed(Double totalDataConsumed) {
        this.totalDataConsumed = totalDataConsumed;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    public Double getDataLimit() {
        return dataLimit;
    }

    public void setDataLimit(Double dataLimit) {
        this.dataLimit = dataLimit;
    }

    public Integer getV() {
        return version;
    }

    public void setV(Integer version) {
        this.version = version;
    }

    public String getChargeDateTime() {
        return chargeDateTime;
    }

    public void setChargeDateTime(String chargeDateTime) {
        this.chargeDateTime = chargeDateTime;
    }

    public Double getChargedFor() {
        return chargedFor;
    }

    public void setChargedFor(Double chargedFor) {
        this.chargedFor = chargedFor;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStoppedAt() {
        return stoppedAt;
    }

    public void setStoppedAt(String stoppedAt) {
        this.stoppedAt = stoppedAt;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this object's
     * charges.
     */
    public List<Charge> getCharges() {
        return Charges;
    }

    public void setCharges(List<Charge> charges) {
        this.Charges = charges;
    }
    public ArrayList<HotspotHistoryData> getHotSpotBasedUpdates() {
        return hotSpotBasedUpdates;
    }
    public Double getTotalCreditsUsed() {
        return totalCreditsUsed;
    }

    /**
     * Returns 0 for every instance, whatever the field values.
     */
    @Override
    public int getItemType() {
        return 0;
    }
}
