/*
 * Holds a snapshot of a Wi-Fi connection passed in at construction. The fields are public and
 * mutable. Only the SSID and IP address getters convert their values; the others return fields as
 * stored.
 */
package com.sollevel.conn.wlan;

import com.sollevel.util.StringUtil;

/**
 * Holds information about a Wi-Fi connection.
 */
public class OMWifiInfo {
    public String mSsid;
    public String mBssid;
    public boolean mIsHiddenSsid;
    public int mIpAddress;
    public String mMacAddress;
    public int mNetworkId;
    public int mLinkSpeed;
    public int mFrequency;
    public int mRssi;

    /**
     * The parameter order differs from the field order: link speed comes before the MAC address,
     * and rssi before frequency, so callers must follow this parameter list.
     */
    public OMWifiInfo(String ssid, String bssid, boolean hiddenSsid, int ipAddress,
                      int linkSpeed, String macAddress, int networkId, int rssi, int freq) {
        mSsid = ssid;
        mBssid = bssid;
        mIsHiddenSsid = hiddenSsid;
        mIpAddress = ipAddress;
        mLinkSpeed = linkSpeed;
        mMacAddress = macAddress;
        mNetworkId = networkId;
        mRssi = rssi;
        mFrequency = freq;
    }

    /**
     * Null or empty stored SSIDs come back as an empty string, never null.
     */
    public String getSSID() {
        return stripSsidQuotes(mSsid);
    }

    public String getBssid() {
        return mBssid;
    }

    public boolean getHiddenSsid() {
        return mIsHiddenSsid;
    }

    public String getIpAddress() {
        return StringUtil.ipAddressToString(mIpAddress);
    }

    public int getLinkSpeed() {
        return mLinkSpeed;
    }

    public int getFrequency() {
        return mFrequency;
    }

    public String getMacAddress() {
        return mMacAddress;
    }



    public int getRssi() { return mRssi; }

    /**
     * Quotes are removed only when both ends are a double quote and the length exceeds two. A
     * quoted Home becomes Home, a bare pair of quotes is returned as is, and a value with only a
     * leading quote is unchanged.
     */
    private String stripSsidQuotes(String ssid) {
        if (StringUtil.isNullOrEmpty(ssid)) return "";
        if (ssid.length() > 2 &&
                ssid.charAt(0) == '"' && ssid.charAt(ssid.length()-1) == '"') {
            return ssid.substring(1, ssid.length()-1);
        } else {
            return ssid;
        }
    }
}
