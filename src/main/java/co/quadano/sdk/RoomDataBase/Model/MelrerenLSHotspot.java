package co.quadano.sdk.RoomDataBase.Model;

/**
 * A saved hotspot of an offline city (a row of explore_lshotspot_table); id stays 0 until the
 * database gives one, refKey names the city row it belongs to.
 */
public class MelrerenLSHotspot {
    public int id;

    public String uid;
    public String city;
    public String country;
    public String customerId;
    public double distance;
    public double latitude;
    public double longitude;
    public String macAddress;
    public String mapSearchName;
    public String mediaAccessType;
    public String popId;
    public String providerName;
    public String region;
    public String ssid;
    public String siteAddress;
    public String siteDescription;
    public String siteName;
    public String siteType;
    public String state;
    public int zomGid;
    public String subLocality;
    public String searchCity;
    public String searchCountry;
    public int refKey;
    public double distanceMeter;
    /**
     * These are boxed, so null means unknown. The getters below read null as false.
     */
    public Boolean isIpassNetwork;
    public String password;
    public Boolean isWPANetWork;
    public String bssid;

    /**
     * Every field stays at its default (null, 0 or 0.0). The fields are public, so callers fill
     * them.
     */
    public MelrerenLSHotspot() {
    }

    /**
     * This leaves id, refKey, customerId, subLocality, searchCity and searchCountry at their
     * defaults. The parameter order differs from the field order, for example uid comes after
     * state, and swapping two String arguments still compiles.
     */
    public MelrerenLSHotspot(String city, String country, double distance, double latitude, double longitude, String macAddress, String mapSearchName, String mediaAccessType, String popId, String providerName, String region, String ssid, String siteAddress, String siteDescription, String siteName, String siteType, String state, String uid, int zomGid, Boolean isIpassNetwork, String password, double distanceMeter, Boolean isWPANetWork, String bssid) {
        this.city = city;
        this.country = country;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
        this.macAddress = macAddress;
        this.mapSearchName = mapSearchName;
        this.mediaAccessType = mediaAccessType;
        this.popId = popId;
        this.providerName = providerName;
        this.region = region;
        this.ssid = ssid;
        this.siteAddress = siteAddress;
        this.siteDescription = siteDescription;
        this.siteName = siteName;
        this.siteType = siteType;
        this.state = state;
        this.uid = uid;
        this.zomGid = zomGid;
        this.isIpassNetwork = isIpassNetwork;
        this.password = password;
        this.distanceMeter = distanceMeter;
        this.isWPANetWork = isWPANetWork;
        this.bssid = bssid;
    }

    public int getZomGid() {
        return zomGid;
    }

    public void setZomGid(int zomGid) {
        this.zomGid = zomGid;
    }

    public String getSsid() { return ssid; }

    public String getPassword() { return password; }

    public String getBssid() { return bssid; }

    /**
     * Both null and false give false.
     */
    public boolean getIpassNetwork() { return isIpassNetwork != null && isIpassNetwork; }

    public boolean getWPANetWork() { return isWPANetWork != null && isWPANetWork; }
}
