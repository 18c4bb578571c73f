/*
 * Tracks the settings of one purchase session: how many MB were bought, the price per MB, a stored
 * cost, a data cap and IDs. Costs and byte sizes are derived on each call from the stored MB
 * values rather than cached, so setters take effect at once.
 */
package co.quadano.sdk.pojo;

import co.quadano.sdk.utils.UserInterface;

public class Session {

    private String sessionId = "0";
    private double mbsPurchased = 0d;
    private double costPerMb = 0.01d;
    private double cost = 0d;
    private double maxDataLimit = 50d;  //in mbs
    private double dataCount;
    private String offerId = "";
    private String sessionType;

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

    /**
     * Converts MB to bytes at 1,048,576 (1024 × 1024) bytes per MB; for example, 50 MB gives
     * 52,428,800 bytes.
     */
    public double getMbsPurchasedInBytes() {
        return mbsPurchased * 1.048576E06;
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
     * Computed from mbsPurchased and costPerMb, passed to UserInterface.round with 2, and
     * independent of the cost field; at the default price, 100 MB gives 100 × 0.01 = 1.0.
     */
    public double getCost() {
        return UserInterface.round(mbsPurchased * costPerMb, 2);
    }

    /**
     * Returns the cost field set through setCost, which getCost never reads.
     */
    public double getSessionCost() {
        return this.cost;
    }

    /**
     * Adds a flat 0.49 only when getCost is above zero, so 1.0 becomes 1.49 while a zero cost
     * stays 0.
     */
    public double getCostWithService() {
        return getCost() > 0d ? 0.49 + getCost() : 0d;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getMaxDataLimit() {
        return this.maxDataLimit;
    }

    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public double getMaxDataLimitInBytes() {
        return maxDataLimit * 1.048576E06;
    }

    public void setMaxDataLimit(double maxDataLimit) {
        this.maxDataLimit = maxDataLimit;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    @Override
    public String toString() {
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
