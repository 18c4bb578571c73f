/*
 * Notifies either an update for a WiFi network or an exit for a POI item, chosen by which
 * constructor is used.
 */
package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.osplugin.location.geofence.WiFiPoiItem;

/**
 * used for notifying update or exit status of a poi
 *
 */

public class OMPoiUpdateEvent extends OMEvent {
    /**
     * True only when built from a WiFiNetwork, in which case getWifiPoiItem returns null; when
     * false, getWiFiNetwork returns null instead.
     */
    private final boolean mIsUpdate;
    private WiFiNetwork mWiFiNetwork;

    private WiFiPoiItem mWiFiPoiItem;

    public OMPoiUpdateEvent(WiFiNetwork wifinet) {
        mWiFiNetwork = wifinet;
        mIsUpdate = true;
    }

    public OMPoiUpdateEvent(WiFiPoiItem wifiPoi) {
        mWiFiPoiItem = wifiPoi;
        mIsUpdate = false;
    }

    public WiFiNetwork getWiFiNetwork() {
        return mWiFiNetwork;
    }

    public WiFiPoiItem getWifiPoiItem() {
        return mWiFiPoiItem;
    }

    public boolean isUpdate() { return mIsUpdate;}
}
