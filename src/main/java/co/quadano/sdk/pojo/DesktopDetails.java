package co.quadano.sdk.pojo;

/**
 * The desktop read from a login QR code: user name, OS version, IP address, QR token and location.
 */
public class DesktopDetails {
    private String userName;
    private String version;
    private String ipAddress;
    private String qrCode;
    private String location;

    /**
     * Arguments go in this order: user name, version, IP address, QR token, location. All are
     * strings, so swapping two still compiles.
     */
    public DesktopDetails(String userName, String version, String ipAddress, String qrCode, String location) {
        this.userName = userName;
        this.version = version;
        this.ipAddress = ipAddress;
        this.qrCode = qrCode;
        this.location = location;
    }

    public String getUserName() {
        return userName;
    }

    public String getVersion() {
        return version;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getLocation() {
        return location;
    }
}
