/*
 * Holds one hotspot record as a database entity and serves its values back through the ILSHotspot
 * interface. It can be filled three ways: copied field by field from any ILSHotspot, copied from
 * an LSHotspot with the offline key supplied by the caller, or created empty and filled through
 * setters. The class does no validation or computation of its own, so every value reads back
 * exactly as it was stored.
 */
package com.bramevel.db.entity;

import com.bramevel.LSHotspot;
import com.bramevel.model.ILSHotspot;

//======================= LSHotspot DB entity ==============================
public class LSHotspotEntity implements ILSHotspot {

    /**
     * Each field matches one ILSHotspot getter; adding a field means updating both copy
     * constructors, the getter and a setter.
     */
    private String city;
    private String country;
    private String customerId;
    /**
     * Distance and the coordinates are copied as given; nothing here derives distance from
     * latitude and longitude.
     */
    private double distance;
    private double latitude;
    private double longitude;
    private String macAddress;
    private String mapSearchName;
    private String mediaAccessType;
    private String popId;
    private String providerName;
    private String region;
    private String ssid;
    private String siteAddress;
    private String siteDescription;
    private String siteName;
    private String siteType;
    private String state;
    private String uid;
    /**
     * Left unset, zomGid is 0 and the doubles are 0.0, while the string fields stay null.
     */
    private int zomGid;
    /**
     * This is the only field whose source differs between the two copy constructors: the first
     * takes it from the source object, the second from the argument.
     */
    private String offlineEntryKey;


    //Constructor: creates the entity object from a ILSHotspot object
    public LSHotspotEntity(ILSHotspot lsHotspot){
        // Strings are immutable and the numbers are primitives, so later changes to the source
        // object do not show up in this entity.
        this.city            = lsHotspot.getCity();
        this.country         = lsHotspot.getCountry();
        this.customerId      = lsHotspot.getCustomerId();
        this.distance        = lsHotspot.getDistance();
        this.latitude        = lsHotspot.getLatitude();
        this.longitude       = lsHotspot.getLongitude();
        this.macAddress      = lsHotspot.getMacAddress();
        this.mapSearchName   = lsHotspot.getMapSearchName();
        this.mediaAccessType = lsHotspot.getMediaAccessType();
        this.popId           = lsHotspot.getPopId();
        this.providerName    = lsHotspot.getProviderName();
        this.region          = lsHotspot.getRegion();
        this.ssid            = lsHotspot.getSsid();
        this.siteAddress     = lsHotspot.getSiteAddress();
        this.siteDescription = lsHotspot.getSiteDescription();
        this.siteName        = lsHotspot.getSiteName();
        this.siteType        = lsHotspot.getSiteType();
        this.state           = lsHotspot.getState();
        this.uid             = lsHotspot.getUid();
        this.zomGid          = lsHotspot.getZomGid();
        // The interface spells this getter with a lowercase o, so the source's own key is kept
        // here.
        this.offlineEntryKey = lsHotspot.getofflineEntryKey();
    }

    //Constructor: creates the entity object from a LSHotspot object
    public LSHotspotEntity(LSHotspot lsHotspot, String offlineEntryKey){
        this.city            = lsHotspot.getCity();
        this.country         = lsHotspot.getCountry();
        this.customerId      = lsHotspot.getCustomerId();
        this.distance        = lsHotspot.getDistance();
        this.latitude        = lsHotspot.getLatitude();
        this.longitude       = lsHotspot.getLongitude();
        this.macAddress      = lsHotspot.getMacAddress();
        this.mapSearchName   = lsHotspot.getMapSearchName();
        this.mediaAccessType = lsHotspot.getMediaAccessType();
        this.popId           = lsHotspot.getPopId();
        this.providerName    = lsHotspot.getProviderName();
        this.region          = lsHotspot.getRegion();
        this.ssid            = lsHotspot.getSsid();
        this.siteAddress     = lsHotspot.getSiteAddress();
        this.siteDescription = lsHotspot.getSiteDescription();
        this.siteName        = lsHotspot.getSiteName();
        this.siteType        = lsHotspot.getSiteType();
        this.state           = lsHotspot.getState();
        this.uid             = lsHotspot.getUid();
        this.zomGid          = lsHotspot.getZomGid();
        // The source LSHotspot's key is ignored here; a null argument leaves the entity with no
        // key.
        this.offlineEntryKey = offlineEntryKey;
    }

    /**
     * The empty constructor leaves every field at its default, for callers that fill the fields
     * one by one through the setters.
     */
    public LSHotspotEntity(){ }

    @Override
    public String getCity() { return city; }

    @Override
    public String getCountry() {  return country;}

    @Override
    public String getCustomerId() {return customerId;}

    @Override
    public double getDistance() {return distance;}

    @Override
    public double getLatitude() {return latitude;}

    @Override
    public double getLongitude() {return longitude;}

    @Override
    public String getMacAddress() { return macAddress; }

    @Override
    public String getMapSearchName() {return mapSearchName;  }

    @Override
    public String getMediaAccessType() {return mediaAccessType;}

    @Override
    public String getPopId() { return popId; }

    @Override
    public String getProviderName() {return providerName;}

    @Override
    public String getRegion() {return region;}

    @Override
    public String getSsid() { return ssid; }

    @Override
    public String getSiteAddress() {return siteAddress;}

    @Override
    public String getSiteDescription() {return siteDescription;}

    @Override
    public String getSiteName() {return siteName;}

    @Override
    public String getSiteType() {return siteType;}

    @Override
    public String getState() {return state;}

    @Override
    public String getUid() {return uid; }

    @Override
    public int getZomGid() { return zomGid;}

    /**
     * Both this getter and the one below return the same field, so they can never disagree.
     */
    @Override
    public String getofflineEntryKey() { return offlineEntryKey; }

    public String getOfflineEntryKey() {
        return this.offlineEntryKey;
    }

    /**
     * The setters accept null and any number without checks.
     */
    public void setCity(String value) {
        this.city = value;
    }

    public void setCountry(String value) {
        this.country = value;
    }

    public void setCustomerId(String value) {
        this.customerId = value;
    }

    public void setDistance(double value) {
        this.distance = value;
    }

    public void setLatitude(double value) {
        this.latitude = value;
    }

    public void setLongitude(double value) {
        this.longitude = value;
    }

    public void setMacAddress(String value) {this.macAddress = value;}

    public void setMapSearchName(String value) {
        this.mapSearchName = value;
    }

    public void setMediaAccessType(String value) {
        this.mediaAccessType = value;
    }

    /**
     * This is the only way to change the key after construction, and it affects both getters at
     * once.
     */
    public void setOfflineEntryKey(String value) {
        this.offlineEntryKey = value;
    }


    public void setPopId(String value) { this.popId = value; }

    public void setProviderName(String value) {
        this.providerName = value;
    }

    public void setRegion(String value) {
        this.region = value;
    }

    public void setSiteAddress(String value) {
        this.siteAddress = value;
    }

    public void setSiteDescription(String value) { this.siteDescription = value; }

    public void setSiteName(String value) { this.siteName = value; }

    public void setSiteType(String value) { this.siteType = value; }

    public void setSsid(String value) {
        this.ssid = value;
    }

    public void setState(String value) { this.state = value; }

    public void setUid(String value) { this.uid = value; }

    /**
     * Overwrites the int copied from the source, with no range check.
     */
    public void setZomGid(int value) { this.zomGid = value; }
}
