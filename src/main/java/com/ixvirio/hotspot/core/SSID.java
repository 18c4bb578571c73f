package com.ixvirio.hotspot.core;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * A Wi-Fi network's SSID, kept hex-encoded (getString) as the hotspot library passes it around,
 * with the network's BSSID (without separators) and, when known, whether it is secured.
 */
public class SSID {

    /** compareTo mode: SSID, BSSID and security must all match. */
    public static final int MODE_ALL = 0;

    private final String mHexSsid;
    private final String mBssid;
    private Boolean mSecure;

    /** The network the device is connected to; an unknown SSID reads as empty. */
    public SSID(WifiInfo info) {
        // A null info gives an empty SSID and a null BSSID.
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            ssid = "";
        }
        mHexSsid = CoreUtils.hexString(ssid);
        mBssid = info == null ? null : CoreUtils.stripBssid(info.getBSSID());
    }

    /** From the hex form given by getString(). */
    public SSID(String hexSsid) {
        this(hexSsid, null);
    }

    public SSID(String hexSsid, String bssid) {
        // A null SSID becomes empty. Security stays unknown until setSecurity.
        mHexSsid = hexSsid == null ? "" : hexSsid;
        mBssid = bssid;
    }

    /** The hex form. */
    public String getString() {
        return mHexSsid;
    }

    /** The SSID's own bytes. */
    public byte[] getBytes() {
        // Two hex digits per byte, e.g. "4142" gives {0x41, 0x42}. A trailing odd digit is
        // dropped, and non-hex digits throw NumberFormatException.
        byte[] data = new byte[mHexSsid.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(mHexSsid.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /** Length of the SSID in bytes. */
    public int length() {
        // Half the hex length, e.g. "4142" gives 2.
        return mHexSsid.length() / 2;
    }

    public String getBssid() {
        return mBssid;
    }

    /** Null while unknown. */
    public Boolean secure() {
        return mSecure;
    }

    public void setSecurity(boolean secure) {
        mSecure = secure;
    }

    public boolean compareTo(SSID other, int mode) {
        // All three fields must match. A null BSSID or unknown security equals only another null.
        // Unknown security never equals a known one.
        return other != null && mHexSsid.equals(other.mHexSsid)
                && (mBssid == null ? other.mBssid == null : mBssid.equals(other.mBssid))
                && (mSecure == null ? other.mSecure == null : mSecure.equals(other.mSecure));
    }

    /** The readable SSID. */
    @Override
    public String toString() {
        return CoreUtils.unhexString(mHexSsid);
    }
}
