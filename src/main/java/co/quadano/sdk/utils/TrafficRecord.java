/*
 * Snapshot of android.net.TrafficStats byte counters taken when constructed. One form holds device
 * totals plus mobile-network counts; the other holds a single UID's totals along with package and
 * app names. Getters return raw bytes or MB, dividing by 1,000,000. Wi-Fi values are derived as
 * the total minus the mobile count. For example, tx 5,000,000 with carrierTx 2,000,000 gives
 * getWifiTxInMB 3.0.
 */
package co.quadano.sdk.utils;

import android.net.TrafficStats;

public class TrafficRecord {
    public TrafficRecord() {
        tx = TrafficStats.getTotalTxBytes();
        rx = TrafficStats.getTotalRxBytes();
        // The carrier counts are the mobile networks' bytes, so the Wifi values are the rest.
        carrierTx = TrafficStats.getMobileTxBytes();
        carrierRx = TrafficStats.getMobileRxBytes();
    }

    /**
     * The carrier fields stay 0 here, so for a per-UID record the Wi-Fi getters equal the totals.
     */
    public TrafficRecord(int uid, String packageName, String appName) {
        tx = TrafficStats.getUidTxBytes(uid);
        rx = TrafficStats.getUidRxBytes(uid);
        this.packageName = packageName;
        this.appName = appName;

    }

    /**
     * Although declared after the constructors, these initialisers run before the constructor
     * bodies, so the captured counts are not reset to 0.
     */
    double tx = 0, rx = 0, carrierTx = 0, carrierRx = 0;
    String packageName = null;
    String appName = null;

    public double getTx() {
        return tx;
    }

    public double getTxInMB() {
        return (tx / 1000000.00);
    }

    public void setTx(double tx) {
        this.tx = tx;
    }

    public double getRx() {
        return rx;
    }

    public double getRxInMB() {
        return (rx / 1000000.00);
    }

    public void setRx(double rx) {
        this.rx = rx;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public double getCarrierRx() {
        return carrierRx;
    }

    public double getCarrierRxInMB() {
        return (carrierRx / 1000000.00);
    }

    public double getCarrierTx() {
        return carrierTx;
    }

    public double getCarrierTxInMB() {
        return (carrierTx / 1000000.00);
    }

    public double getWifiTx() {
        return (getTx() - getCarrierTx());
    }

    public double getWifiTxInMB() {
        return ((getTx() - getCarrierTx()) / 1000000.00);
    }

    public double getWifiRx() {
        return (getRx() - getCarrierRx());
    }

    public double getWifiRxInMB() {
        return ((getRx() - getCarrierRx()) / 1000000.00);
    }

    public String getAppName() {
        return appName;
    }

}
