/*
 * Groups the WiFiNetwork entries that share one SSID, keyed by BSSID, together with an optional
 * active BSSID string. The SSID is taken from the network passed to the constructor;
 * addWifiNetwork does not check that later networks carry the same SSID.
 */
package com.sollevel.networksvc;

import com.sollevel.conn.wlan.WiFiNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OMNetwork {
    public String mSsid;
    /**
     * Keyed by mBssid, so adding a network whose BSSID is already present replaces the earlier
     * entry.
     */
    private HashMap<String, WiFiNetwork> mWifiNetworks;
    private String mActiveBSSID;

    public OMNetwork(WiFiNetwork network) {
        mWifiNetworks = new HashMap<String, WiFiNetwork>();
        mSsid = network.mSsid;
        addWifiNetwork(network);
    }

    public String getActiveBSSID() {
        return mActiveBSSID;
    }

    public void setActiveBSSID(String mActiveBSSID) {
        this.mActiveBSSID = mActiveBSSID;
    }
    public WiFiNetwork getWifiNetwork(String bssid) {
        return mWifiNetworks.get(bssid);
    }

    /**
     * Builds a new list in HashMap iteration order, which is unspecified; changing the list does
     * not touch the map.
     */
    public synchronized List<WiFiNetwork> getWifiNetworks() {
        List<WiFiNetwork> networks = new ArrayList<WiFiNetwork>();
        for (Map.Entry<String, WiFiNetwork> entry : mWifiNetworks.entrySet()) {
            WiFiNetwork network = entry.getValue();
            networks.add(network);
        }
        return networks;
    }

    public synchronized void addWifiNetwork(WiFiNetwork network) {
        mWifiNetworks.put(network.mBssid, network);
    }
}
