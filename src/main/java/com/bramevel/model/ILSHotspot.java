package com.bramevel.model;

/**
 * Read view of a hotspot record, as stored in the offline table.
 */
public interface ILSHotspot {
    String getCity();
    String getCountry();
    String getCustomerId();
    double getDistance();
    double getLatitude();
    double getLongitude();
    String getMacAddress();
    String getMapSearchName();
    /**
     * Holds EnumMediaType's lowercase value, e.g. "wifi".
     */
    String getMediaAccessType();
    String getPopId();
    String getProviderName();
    String getRegion();
    String getSsid();
    String getSiteAddress();
    String getSiteDescription();
    String getSiteName();
    /**
     * Holds EnumSiteType's lowercase value, e.g. "cafe".
     */
    String getSiteType();
    String getState();
    String getUid();
    int getZomGid();
    String getofflineEntryKey();
}
