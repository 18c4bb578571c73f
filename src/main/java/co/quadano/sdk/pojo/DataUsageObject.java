/*
 * Holds twelve byte counters as start and end values for received, sent and total bytes, in one
 * carrier-prefixed set and one unprefixed set. The class only stores values and derives none, so
 * any figure for a span has to be worked out by the caller; for example, rxBytesEnd 5,000 minus
 * rxBytesStart 3,000 is 2,000. The counters are doubles, which start at 0.0 in a new object and
 * hold whole byte counts exactly up to 2^53. The fields are package-private, so code in
 * co.quadano.sdk.pojo can read and write them without the accessors.
 */
package co.quadano.sdk.pojo;

public class DataUsageObject {
    /**
     * Carrier-prefixed set for the start of a span; nothing here keeps the total equal to rx plus
     * tx.
     */
    double carrierRxBytesStart;
    double carrierTxBytesStart;
    double carrierTotalBytesStart;

    double carrierRxBytesEnd;
    double carrierTxBytesEnd;
    double carrierTotalBytesEnd;

    /**
     * Unprefixed set, kept apart from the carrier set; the class does not relate the two.
     */
    double rxBytesStart;
    double txBytesStart;
    double totalBytesStart;

    double rxBytesEnd;
    double txBytesEnd;
    double totalBytesEnd;

    public double getCarrierRxBytesStart() {
        return carrierRxBytesStart;
    }

    public void setCarrierRxBytesStart(double carrierRxBytesStart) {
        this.carrierRxBytesStart = carrierRxBytesStart;
    }

    public double getCarrierTxBytesStart() {
        return carrierTxBytesStart;
    }

    public void setCarrierTxBytesStart(double carrierTxBytesStart) {
        this.carrierTxBytesStart = carrierTxBytesStart;
    }

    public double getCarrierTotalBytesStart() {
        return carrierTotalBytesStart;
    }

    public void setCarrierTotalBytesStart(double carrierTotalBytesStart) {
        this.carrierTotalBytesStart = carrierTotalBytesStart;
    }

    public double getCarrierRxBytesEnd() {
        return carrierRxBytesEnd;
    }

    public void setCarrierRxBytesEnd(double carrierRxBytesEnd) {
        this.carrierRxBytesEnd = carrierRxBytesEnd;
    }

    public double getCarrierTxBytesEnd() {
        return carrierTxBytesEnd;
    }

    public void setCarrierTxBytesEnd(double carrierTxBytesEnd) {
        this.carrierTxBytesEnd = carrierTxBytesEnd;
    }

    public double getCarrierTotalBytesEnd() {
        return carrierTotalBytesEnd;
    }

    public void setCarrierTotalBytesEnd(double carrierTotalBytesEnd) {
        this.carrierTotalBytesEnd = carrierTotalBytesEnd;
    }

    public double getRxBytesStart() {
        return rxBytesStart;
    }

    public void setRxBytesStart(double rxBytesStart) {
        this.rxBytesStart = rxBytesStart;
    }

    public double getTxBytesStart() {
        return txBytesStart;
    }

    public void setTxBytesStart(double txBytesStart) {
        this.txBytesStart = txBytesStart;
    }

    public double getTotalBytesStart() {
        return totalBytesStart;
    }

    public void setTotalBytesStart(double totalBytesStart) {
        this.totalBytesStart = totalBytesStart;
    }

    public double getRxBytesEnd() {
        return rxBytesEnd;
    }

    public void setRxBytesEnd(double rxBytesEnd) {
        this.rxBytesEnd = rxBytesEnd;
    }

    public double getTxBytesEnd() {
        return txBytesEnd;
    }

    public void setTxBytesEnd(double txBytesEnd) {
        this.txBytesEnd = txBytesEnd;
    }

    public double getTotalBytesEnd() {
        return totalBytesEnd;
    }

    public void setTotalBytesEnd(double totalBytesEnd) {
        this.totalBytesEnd = totalBytesEnd;
    }
}
