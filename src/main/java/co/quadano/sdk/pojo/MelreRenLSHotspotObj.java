/*
 * Holds one hotspot record that Gson can read from and write to JSON, with keys such as "SiteName"
 * and "zomgid" set by the annotations, or that can be built by copying each field from an
 * LSHotspotEntity. The text ssid + siteName + siteAddress is its identity: toString returns it,
 * equals compares it, and hashCode hashes it and caches the result in mHashValue. No field has a
 * setter, so after construction or Gson parsing the fields stay fixed, which keeps the cached hash
 * in step with the text it came from.
 */
package co.quadano.sdk.pojo;

import co.quadano.sdk.utils.LocationSearchObj;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.bramevel.LSHotspot;
import com.bramevel.db.entity.LSHotspotEntity;

public class MelreRenLSHotspotObj implements LocationSearchObj {

    @SerializedName("City")
    private String city;

    @SerializedName("Country")
    private String country;

    @SerializedName("CustomerID")
    private String customerId;

    @SerializedName("Distance")
    private double distance;

    @SerializedName("Latitude")
    private double latitude;

    @SerializedName("Longitude")
    private double longitude;

    @SerializedName("MACAddress")
    private String macAddress;

    @SerializedName("MapSearchName")
    private String mapSearchName;

    @SerializedName("MediaAccessType")
    private String mediaAccessType;

    @SerializedName("PopID")
    private String popId;

    @SerializedName("ProviderName")
    private String providerName;

    @SerializedName("Region")
    private String region;

    @SerializedName("SSID")
    private String ssid;

    @SerializedName("SiteAddress")
    private String siteAddress;

    @SerializedName("SiteDescription")
    private String siteDescription;

    @SerializedName("SiteName")
    private String siteName;

    @SerializedName("SiteType")
    private String siteType;

    @SerializedName("State")
    private String state;

    @SerializedName("UID")
    private String uid;

    @SerializedName("zomgid")
    private int zomGid;

    /**
     * Cached hash, where 0 means not yet computed. It has no SerializedName and is not transient,
     * so Gson writes it under its own field name in toJsonString.
     */
    private int mHashValue = 0;

    /**
     * Used by Gson, which then fills fields by reflection. Fields absent from the JSON keep their
     * defaults: 0 for the numbers and null for the strings.
     */
    public MelreRenLSHotspotObj() {
    }

    /**
     * Copies each field from the entity one to one, so a null entity throws NullPointerException
     * at the first getter. The hash cache stays at 0 and is filled on first use.
     */
    public MelreRenLSHotspotObj(LSHotspotEntity entity) {
        this.city = entity.getCity();
        this.country = entity.getCountry();
        this.customerId = entity.getCustomerId();
        this.distance = entity.getDistance();
        this.latitude = entity.getLatitude();
        this.longitude = entity.getLongitude();
        this.macAddress = entity.getMacAddress();
        this.mapSearchName = entity.getMapSearchName();
        this.mediaAccessType = entity.getMediaAccessType();
        this.popId = entity.getPopId();
        this.providerName = entity.getProviderName();
        this.region = entity.getRegion();
        this.ssid = entity.getSsid();
        this.siteAddress = entity.getSiteAddress();
        this.siteDescription = entity.getSiteDescription();
        this.siteName = entity.getSiteName();
        this.siteType = entity.getSiteType();
        this.state = entity.getState();
        this.uid = entity.getUid();
        this.zomGid = entity.getZomGid();
    }

    @Override
    public String toString() {
        // Null parts are written as the text "null", so this never throws. For example, ssid
        // "Cafe", siteName null and siteAddress "1 Main" give "Cafenull1 Main".
        return ssid + siteName + siteAddress;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCustomerId() {
        return customerId;
    }

    public double getDistance() {
        return distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getMapSearchName() {
        return mapSearchName;
    }

    public String getMediaAccessType() {
        return mediaAccessType;
    }

    public String getPopId() {
        return popId;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getRegion() {
        return region;
    }

    public String getSiteAddress() {
        return siteAddress;
    }

    public String getSiteDescription() {
        return siteDescription;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteType() {
        return siteType;
    }

    public String getSsid() {
        return ssid;
    }

    public String getState() {
        return state;
    }

    public String getUid() {
        return uid;
    }

    public int getZomGid() {
        return zomGid;
    }

    /**
     * Returns false even though the class name mentions MelreRen. Callers branching on this treat
     * it like any other location result.
     */
    @Override
    public boolean isMelreRen() {
        return false;
    }

    public String toJsonString() {
        // Gson writes the fields under their SerializedName keys, so the output uses the same keys
        // that parsing reads.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Equal to LSHotspot and MelreRenLSHotspotObj instances, compared by their toString text.
     */
    @Override
    public boolean equals(Object o) {
        // A null argument fails both instanceof checks and returns false.
        if (!(o instanceof LSHotspot) && !(o instanceof MelreRenLSHotspotObj))
            return false;
        // The result depends on what o.toString returns. For another MelreRenLSHotspotObj, that is
        // the same ssid + siteName + siteAddress text.
        if (toString().equals(o.toString()))
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        // cached after the first computation
        if (mHashValue != 0)
            return mHashValue;

        // Builds the same text as toString and runs the String.hashCode formula over it, so the
        // result equals toString().hashCode() and objects that are equal here hash alike. For "ab"
        // it is 31 * 97 + 98 = 3105.
        char val[] = (ssid + siteName + siteAddress).toCharArray();
        if (val.length > 0) {
            for (char v : val) {
                // Int overflow wraps silently, as it does in String.hashCode.
                mHashValue = 31 * mHashValue + v;
            }
        }
        // When the text hashes to 0, nothing is cached, so the loop runs again on the next call
        // and still returns 0.
        return mHashValue;
    }
}
