/*
 * Describes one Wi-Fi network as Gson reads it, using field names as JSON keys and mapping lat and
 * long as MelrerenObj does, with extra fields for credits, WPA, in-flight, connectability and an
 * encrypted password. Identity is the SSID alone, compared without regard to case: equals and
 * hashCode both use it, so two entries with the same name but different BSSIDs count as one in a
 * set or map. getBSSID and getEncryptedPassword turn a null or failing value into empty text,
 * while the other getters return the stored value as is.
 */
package co.quadano.sdk.pojo;

import co.quadano.sdk.utils.UserInterface;

import com.google.gson.annotations.SerializedName;

public class WifiObj {
    private String SSID;
    private String BSSID;
    private Double SignalLevel = 0d;
    private String AccessType;
    private Double QoEUploadSpeed = 0d;
    private Double QoEDownloadSpeed = 0d;
    private Boolean IpassNetwork;
    private Boolean MovingNetwork;
    /**
     * hotspotCredits, isWPANetWork and isInflight have getters only, so only Gson sets them. Their
     * initializers give 0.0 and false when the JSON omits them.
     */
    private Double hotspotCredits = 0d;
    private Boolean AutoConnectable;
    private Boolean isWPANetWork = false;
    private Boolean isInflight = false;
    /**
     * Holds the value as received. getEncryptedPassword does not return this raw text but passes
     * it through UserInterface.cyberDecrypt.
     */
    private String encryptedPassword;
    private String osType;
    private Boolean personalHotSpot;
    /**
     * Int flag that starts at 1. The getter and setter read and write it without any range check.
     */
    private int isConnectable = 1;
    private Boolean isSessionRatting = false;
    private Boolean flagged = false;
    /**
     * Starts at -1 rather than 0 when neither the JSON nor a setter provides a value.
     */
    private int usageType = -1;
    private String address;
    private String Password;
    private int noOfUsersConnectedToday;
    private int noOfUsersRated;
    private int noOfTimeshotSpotConnected;
    private Double distance = 0d;
    private String knownFor;
    private String inMiles;
    private String latestConnect;
    private Float rating;

    @SerializedName("lat")
    private double latitude;
    @SerializedName("long")
    private double longitude;
    private String id;

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getBSSID() {
        // Null becomes "", so callers can call string methods on the result without a null check.
        return BSSID == null ? "" : BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public Double getSignalLevel() {
        return SignalLevel;
    }

    public void setSignalLevel(Double signalLevel) {
        SignalLevel = signalLevel;
    }

    public String getAccessType() {
        return AccessType;
    }

    public void setAccessType(String accessType) {
        AccessType = accessType;
    }

    public Double getQoEUploadSpeed() {
        return QoEUploadSpeed;
    }

    public void setQoEUploadSpeed(Double qoEUploadSpeed) {
        QoEUploadSpeed = qoEUploadSpeed;
    }

    public Double getQoEDownloadSpeed() {
        return QoEDownloadSpeed;
    }

    public void setQoEDownloadSpeed(Double qoEDownloadSpeed) {
        QoEDownloadSpeed = qoEDownloadSpeed;
    }

    public Boolean getIpassNetwork() {
        return IpassNetwork;
    }

    public void setIpassNetwork(Boolean ipassNetwork) {
        IpassNetwork = ipassNetwork;
    }

    public Boolean getMovingNetwork() {
        return MovingNetwork;
    }

    public void setMovingNetwork(Boolean movingNetwork) {
        MovingNetwork = movingNetwork;
    }

    public Boolean getAutoConnectable() {
        return AutoConnectable;
    }

    public void setAutoConnectable(Boolean autoConnectable) {
        AutoConnectable = autoConnectable;
    }

    public Double getHotspotCredits() {
        return hotspotCredits;
    }

    public Boolean getWPANetWork() {
        return isWPANetWork;
    }

    public Boolean getInflight() {
        return isInflight;
    }

    public String getEncryptedPassword() {
        try {
            // Decrypts on every call, with no caching. Any Exception is printed and replaced by
            // "", so an empty result can mean either an empty value or a failure.
            return UserInterface.cyberDecrypt(encryptedPassword);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
    }

    public int getIsConnectable() {
        return isConnectable;
    }

    public void setIsConnectable(int isConnectable) {
        this.isConnectable = isConnectable;
    }

    public String getOsType() {
        return osType;
    }

    public Boolean getPersonalHotSpot() {
        return personalHotSpot;
    }

    public Boolean getSessionRatting() {
        return isSessionRatting;
    }

    public void setSessionRatting(Boolean sessionRatting) {
        isSessionRatting = sessionRatting;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

    public Boolean getFlagged() {
        return flagged;
    }

    public int getUsageType() {
        return usageType;
    }

    public void setUsageType(int usageType) {
        this.usageType = usageType;
    }

    public int getNoOfTimeshotSpotConnected() {
        return noOfTimeshotSpotConnected;
    }

    public void setNoOfTimeshotSpotConnected(int noOfTimeshotSpotConnected) {
        this.noOfTimeshotSpotConnected = noOfTimeshotSpotConnected;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Plain password field, separate from encryptedPassword. Nothing here keeps the two in step.
     */
    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public int getNoOfUsersConnectedToday() {
        return noOfUsersConnectedToday;
    }

    public void setNoOfUsersConnectedToday(int noOfUsersConnectedToday) {
        this.noOfUsersConnectedToday = noOfUsersConnectedToday;
    }

    public int getNoOfUsersRated() {
        return noOfUsersRated;
    }

    public void setNoOfUsersRated(int noOfUsersRated) {
        this.noOfUsersRated = noOfUsersRated;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getKnownFor() {
        return knownFor;
    }

    public void setKnownFor(String knownFor) {
        this.knownFor = knownFor;
    }

    public String getInMiles() {
        return inMiles;
    }

    public void setInMiles(String inMiles) {
        this.inMiles = inMiles;
    }

    public String getLatestConnect() {
        return latestConnect;
    }

    public void setLatestConnect(String latestConnect) {
        this.latestConnect = latestConnect;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(final Object object) {
        // Null arguments and objects that are not WifiObj return false.
        if (object instanceof WifiObj) {
            WifiObj other = (WifiObj) object;
            // Only the SSID decides. A null SSID on this object throws NullPointerException, while
            // a null SSID on the other object just gives false.
            if (this.SSID.equalsIgnoreCase(other.SSID))
                return true;
        }
        return false;
    }

    /**
     * Hashes the SSID ignoring case, the same way equals compares it, so "Home" and "home" hash
     * together in sets and maps. A null SSID throws.
     */
    @Override
    public int hashCode() {
        // For example, "Hi" and "HI" both fold to 'h' 104 and 'i' 105, giving 31 * 104 + 105 =
        // 3329.
        int h = 0;
        for (int i = 0; i < SSID.length(); i++) {
            // Converting to upper case and then to lower case mirrors how equalsIgnoreCase matches
            // characters, so letters it treats as the same fold to one value.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(SSID.charAt(i)));
        }
        return h;
    }
}
