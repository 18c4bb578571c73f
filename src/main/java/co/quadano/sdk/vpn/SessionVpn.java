/*
 * Mutable holder for one VPN session's id, purchased megabytes, per-megabyte price, stored cost,
 * data limit, data count and offer id. Byte figures are derived by multiplying megabytes by
 * 1048576 (1024 × 1024). getCost derives a price from mbsPurchased and costPerMb instead of
 * returning the stored cost field, which only getSessionCost returns.
 */
package co.quadano.sdk.vpn;

import co.quadano.sdk.utils.UserInterface;

/**
 * App object to hold VPN running session.
 */
public class SessionVpn {
    private String sessionId = "0";
    private double mbsPurchased = 0;
    private double costPerMb = 0.01;
    private double cost = 0;
    private double maxDataLimit = 0;
    private double dataCount;
    private String offerId = "";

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
     * Example: 2 MB purchased gives 2 × 1048576 = 2097152 bytes.
     */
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
     * Passes the product of mbsPurchased and costPerMb, with 2, to UserInterface.round; for
     * example 100 MB at the default 0.01 gives a product of 1.0. setCost has no effect here.
     */
    public double getCost() {
        return UserInterface.round(mbsPurchased * costPerMb, 2);

    }

    public double getSessionCost() {
        return cost;
    }

    /**
     * Adds a flat 0.49 only when the derived cost is positive, so a zero cost stays 0; a cost of
     * 1.0 gives 1.49.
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
