/*
 * Mutable session record for data-based VPN usage, handed to state listeners on connect,
 * disconnect and UI updates. It carries purchase amounts, pricing, credit balances, per-hotspot
 * usage history and offer, token and network details, mostly as plain getter and setter pairs. The
 * derived values are the byte conversions, which multiply by 1048576, and getCost, which prices
 * gbsPurchased at costPerMb; the separately stored cost is exposed only through getSessionCost.
 * The isInAppPurchase field is annotated for Gson so it maps to a fixed JSON key.
 */
package co.quadano.sdk.vpn;

import co.quadano.sdk.pojo.HotspotHistoryData;
import co.quadano.sdk.pojo.WifiObj;
import co.quadano.sdk.utils.UserInterface;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Session object based on data.
 */
public class SessionVpnDataBased {
    /**
     * Starts as the string "0" until setSessionId replaces it; toString prints it in quotes.
     */
    private String sessionId = "0";
    private double mbsPurchased = 0;
    private double gbsPurchased = 0;
    private double totalDataUsage = 0;
    private double costPerMb = 0.01;
    private double cost = 0;
    /**
     * Default limit of 5, which getMaxDataLimitInBytes turns into 5 × 1048576 = 5242880 bytes.
     */
    private double maxDataLimit = 5;
    private double availableCredit = 0;
    private boolean isPostPaidFree = false;
    private double creditsBeforeSession = 0;

    /**
     * Starts as an empty list, so the getter returns a non-null list unless the setter is given
     * null; the setter keeps the caller's list itself, so later changes by either side are shared.
     */
    private ArrayList<HotspotHistoryData> hotSpotBasedUpdates = new ArrayList<>();
    private double currentHotSpotUsedCredits = 0;
    private double currentHotSpotUsedData = 0;

    /**
     * Has no initializer, so it reads 0.0 until setDataCount is called.
     */
    private double dataCount;
    private String offerId = "";
    private String promoId = "";
    /**
     * This field and the two below default to null until set, so callers of their getters must
     * handle null.
     */
    private String sessionTypeOffer;
    private String serviceCharge;
    private String sessionType;
    /**
     * Held as a String defaulting to "0", unlike the credit fields above, which are doubles.
     */
    private String totalUsedCredits = "0";
    /**
     * Defaults to 60, unlike the 0.01 per-megabyte default; no method in this class uses it in a
     * calculation.
     */
    private double costPerMin = 60;
    private double usageTime = 0;
    private String wifiId = "";
    private String usagelimit = "";
    private WifiObj wiFiNetwork;

    private boolean launchOfferAvailable;
    /**
     * This field and tokenType below default to null until their setters run.
     */
    private String totalSessionTime;
    private String tokenType;

    /**
     * Gson reads and writes this field under the JSON key isInAppPurchase, while the Java
     * accessors are named isInAppPurchase and setInAppPurchase.
     */
    @SerializedName("isInAppPurchase")
    private boolean isInAppPurchase;

    public boolean isPostPaidFree() {
        return isPostPaidFree;
    }

    public void setPostPaidFree(boolean postPaidFree) {
        isPostPaidFree = postPaidFree;
    }

    public double getCreditsBeforeSession() {
        return creditsBeforeSession;
    }

    public void setCreditsBeforeSession(double creditsBeforeSession) {
        this.creditsBeforeSession = creditsBeforeSession;
    }

    public double getCurrentHotSpotUsedCredits() {
        return currentHotSpotUsedCredits;
    }

    public void setCurrentHotSpotUsedCredits(double hotSpotUsedCredits) {
        this.currentHotSpotUsedCredits = hotSpotUsedCredits;
    }

    public double getCurrentHotSpotUsedData() {
        return currentHotSpotUsedData;
    }

    public void setCurrentHotSpotUsedData(double currentHotSpotUsedData) {
        this.currentHotSpotUsedData = currentHotSpotUsedData;
    }

    public ArrayList<HotspotHistoryData> getHotSpotBasedUpdates() {
        return hotSpotBasedUpdates;
    }

    public void setHotSpotBasedUpdates(ArrayList<HotspotHistoryData> hotSpotBasedUpdates) {
        this.hotSpotBasedUpdates = hotSpotBasedUpdates;
    }

    public String getTotalUsedCredits() {
        return totalUsedCredits;
    }

    public void setTotalUsedCredits(String totalUsedCredits) {
        this.totalUsedCredits = totalUsedCredits;
    }

    public String getWifiId() {
        return wifiId;
    }

    public void setWifiId(String wifiId) {
        this.wifiId = wifiId;
    }

    public String getUsagelimit() {
        return usagelimit;
    }

    public void setUsagelimit(String usagelimit) {
        this.usagelimit = usagelimit;
    }

    public double getAvailableCredit() {
        return availableCredit;
    }

    public void setAvailableCredit(double availableCredit) {
        this.availableCredit = availableCredit;
    }

    public double getDataCount() {
        return dataCount;
    }

    public void setDataCount(double dataCount) {
        this.dataCount = dataCount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public double getMbsPurchased() {
        return mbsPurchased;
    }


    public double getGbsPurchased() {
        return gbsPurchased;
    }


    public double getTotalDataUsage() {
        return totalDataUsage;
    }

    public void setTotalDataUsage(double totalDataUsage) {
        this.totalDataUsage = totalDataUsage;
    }

    public String getPromoId() {
        return promoId;
    }

    public void setPromoId(String promoId) {
        this.promoId = promoId;
    }

    public void setGbsPurchased(double gbsPurchased) {
        this.gbsPurchased = gbsPurchased;
    }

    /**
     * Example: gbsPurchased of 2 gives 2 × 1048576 = 2097152.
     */
    public double getGbsPurchasedInBytes() {
        return gbsPurchased * 1048576;
    }


    public String getTotalSessionTime() {
        return totalSessionTime;
    }

    public String getSessionTypeOffer() {
        return sessionTypeOffer;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public boolean isInAppPurchase() {
        return isInAppPurchase;
    }

    public void setInAppPurchase(boolean inAppPurchase) {
        isInAppPurchase = inAppPurchase;
    }

    public void setSessionTypeOffer(String sessionTypeOffer) {
        this.sessionTypeOffer = sessionTypeOffer;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public void setTotalSessionTime(String totalSessionTime) {
        this.totalSessionTime = totalSessionTime;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public double getCostPerMin() {
        return costPerMin;
    }

    public void setCostPerMin(double costPerMin) {
        this.costPerMin = costPerMin;
    }


    public double getMbsPurchasedInBytes() {
        return mbsPurchased * 1048576;
    }


    public void setMbsPurchased(double mbsPurchased) {
        this.mbsPurchased = mbsPurchased;
    }

    public double getCostPerMb() {
        return costPerMb;
    }

    public void setCostPerMb(double costPerMb) {
        this.costPerMb = costPerMb;
    }

    /**
     * Prices gbsPurchased, not mbsPurchased, at costPerMb and passes the product with 2 to
     * UserInterface.round; for example gbsPurchased of 50 at the default 0.01 gives 0.5. setCost
     * does not change this result.
     */
    public double getCost() {
        return UserInterface.round(gbsPurchased * costPerMb, 2);

    }

    public double getSessionCost() {
        return cost;
    }

    /**
     * Adds a flat 0.49 only when getCost is positive, otherwise returns 0; for example a cost of
     * 0.5 gives 0.99.
     */
    public double getCostWithService() {
        return getCost() > 0 ? 0.49 + getCost() : 0;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getMaxDataLimit() {
        return maxDataLimit;
    }

    public double getMaxDataLimitInBytes() {
        return maxDataLimit * 1048576;
    }

    public void setMaxDataLimit(double maxDataLimit) {
        this.maxDataLimit = maxDataLimit;
    }

    public String getOfferId() {
        return offerId;
    }

    public boolean isLaunchOfferAvailable() {
        return launchOfferAvailable;
    }

    public void setLaunchOfferAvailable(boolean launchOfferAvailable) {
        this.launchOfferAvailable = launchOfferAvailable;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public double getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(double usageTime) {
        this.usageTime = usageTime;
    }

    @Override
    public String toString() {
        // Includes only the id, mbsPurchased, costPerMb, stored cost, data limit, data count and
        // offer id; gbsPurchased, credits, hotspot data and the other fields are left out.
        return "Session{" +
                "sessionId='" + sessionId + '\'' +
                ", mbsPurchased=" + mbsPurchased +
                ", costPerMb=" + costPerMb +
                ", cost=" + cost +
                ", maxDataLimit=" + maxDataLimit +
                ", dataCount=" + dataCount +
                ", offerId='" + offerId + '\'' +
                '}';
    }
}
