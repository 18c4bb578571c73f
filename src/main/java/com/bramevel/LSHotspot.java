/*
 * Represents one hotspot record, filled either by Gson from server JSON (the `SerializedName` keys
 * map the fields) or by copying a database entity field for field. Identity is the concatenation
 * of SSID, site name and site address. `toString` builds that string, `equals` compares it, and
 * `hashCode` hashes it and caches the result. As a result, hotspots that share those three values
 * count as duplicates in hash-based collections, even when their distance, coordinates or ids
 * differ.
 */
package com.bramevel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.bramevel.db.entity.LSHotspotEntity;

public class LSHotspot {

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
     * Caches the `hashCode` result, with 0 meaning not computed yet. It has no `SerializedName`,
     * so `toJsonString` also writes it under its own field name, as 0 until `hashCode` has run.
     */
    private int mHashValue = 0;

    /**
     * Gson builds instances through this constructor. Any field absent from the JSON keeps its
     * default value, null or 0.
     */
    public LSHotspot() {
    }

    /**
     * Copies all twenty mapped fields from the entity, which must be non-null. The hash cache
     * starts at 0.
     */
    public LSHotspot(LSHotspotEntity entity) {
        city = entity.getCity();
        country = entity.getCountry();
        customerId = entity.getCustomerId();
        distance = entity.getDistance();
        latitude = entity.getLatitude();
        longitude = entity.getLongitude();
        macAddress = entity.getMacAddress();
        mapSearchName = entity.getMapSearchName();
        mediaAccessType = entity.getMediaAccessType();
        popId = entity.getPopId();
        providerName = entity.getProviderName();
        region = entity.getRegion();
        ssid = entity.getSsid();
        siteAddress = entity.getSiteAddress();
        siteDescription = entity.getSiteDescription();
        siteName = entity.getSiteName();
        siteType = entity.getSiteType();
        state = entity.getState();
        uid = entity.getUid();
        zomGid = entity.getZomGid();
    }

    /**
     * A null field shows up as the text "null". For example, SSID "Cafe" with a null site name and
     * null address gives "Cafenullnull".
     */
    @Override
    public String toString() {
        //Concat of ssid, sitename and address are used to filter duplicates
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
     * Creates a new Gson instance on every call, using its default settings.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Accepts only `LSHotspot` instances, and compares nothing beyond the three-part identity
        // string.
        return obj instanceof LSHotspot && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        //Store hash value in instance to avoid re-calculation every time
        if (mHashValue == 0) {
            // Uses the same formula as `String.hashCode`. For "ab": 31*0+97 = 97, then 31*97+98 =
            // 3105. If the result is 0, for example when all three fields are empty strings,
            // nothing is cached and the hash is recomputed on each call. The cache stays valid
            // because no setter changes the fields after construction.
            final char[] chars = toString().toCharArray();
            if (chars.length > 0) {
                for (char ch : chars) {
                    mHashValue = 31 * mHashValue + ch;
                }
            }
        }
        return mHashValue;
    }
}
