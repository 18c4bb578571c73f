/*
 * Groups a network's SSID, a usage type code and a signal strength. All three are set only by the
 * constructor, since there are no setters.
 */
package co.quadano.sdk.pojo;

public class InFlightConnectedWifi {
    public String getSsid() {
        return ssid;
    }

    private String ssid;

    public int getUsageType() {
        return usageType;
    }

    private int usageType;
    public int getSignalStrength() {
        return signalStrength;
    }

    private int signalStrength;

    public InFlightConnectedWifi(String ssid, int usageType, int signalStrength) {
        this.ssid = ssid;
        this.usageType = usageType;
        this.signalStrength = signalStrength;
    }
}
