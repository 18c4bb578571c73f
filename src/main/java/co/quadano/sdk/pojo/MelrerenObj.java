/*
 * Describes one Wi-Fi network as a location search result, filled by Gson or by the setters and
 * read back through the getters. Fields without SerializedName are matched to JSON keys by their
 * exact field names, so renaming a field such as SignalLevel or Password changes the JSON format.
 * Only latitude and longitude are mapped, to "lat" and "long". isMelreRen always returns false
 * here.
 */
package co.quadano.sdk.pojo;

import co.quadano.sdk.utils.LocationSearchObj;

import com.google.gson.annotations.SerializedName;

public class MelrerenObj implements LocationSearchObj {
    private String SSID;
    private String BSSID;
    /**
     * The wrapper numbers start at 0, so their getters return 0.0 rather than null when the JSON
     * omits the key. Gson keeps these initializers because the class has a default constructor,
     * but an explicit JSON null still overwrites them with null.
     */
    private Double SignalLevel = 0d;
    private String AccessType;
    private Double QoEUploadSpeed = 0d;
    private Double QoEDownloadSpeed = 0d;
    /**
     * These Boolean fields have no initializer, so they are null until set. Unboxing them into a
     * boolean then throws NullPointerException.
     */
    private Boolean IpassNetwork;
    private Boolean MovingNetwork;
    private Boolean AutoConnectable;
    /**
     * osType and personalHotSpot have getters but no setters, so only Gson can fill them.
     */
    private String osType;
    private Boolean personalHotSpot;
    /**
     * Unlike the Booleans above, these two start as false.
     */
    private Boolean isSessionRatting = false;
    private Boolean flagged = false;
    /**
     * Starts at -1 rather than the int default 0 when neither the JSON nor a setter provides a
     * value.
     */
    private int usageType = -1;
    private String address;
    private String Password;

    /**
     * Primitive counts, so they read as 0 when absent and can never be null.
     */
    private int noOfUsersConnectedToday;
    private int noOfUsersRated;
    private int noOfTimeshotSpotConnected;

    private Double distance = 0d;
    private String knownFor;
    /**
     * Held as text, separate from the numeric distance. Nothing here converts between the two.
     */
    private String inMiles;
    private String latestConnect;
    /**
     * Float wrapper that is null until set, so callers must check it before unboxing.
     */
    private Float rating;

    /**
     * Stored as primitives, so a missing "lat" or "long" reads back as 0.0.
     */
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
        return BSSID;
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

    public String getOsType() {
        return osType;
    }

    public Boolean getPersonalHotSpot() {
        return personalHotSpot;
    }

    /**
     * Reads and writes the isSessionRatting field. The getter and setter names drop its "is"
     * prefix.
     */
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

    /**
     * Always false, as in the hotspot class that also implements LocationSearchObj.
     */
    @Override
    public boolean isMelreRen() {
        return false;
    }
}
