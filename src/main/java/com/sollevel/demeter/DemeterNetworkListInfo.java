/*
 * Snapshots a Wi-Fi scan as a map from SSID to a cloned network, and compares two snapshots by how
 * many access points they share. When two input networks have the same SSID, the later one
 * replaces the earlier. Both methods lock on the instance, but getNetworkMap returns the live map,
 * so callers that change it change this snapshot.
 */
package com.sollevel.demeter;

import com.sollevel.conn.wlan.WiFiNetwork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

class DemeterNetworkListInfo {
    private HashMap<String, WiFiNetwork> mWifiNetworksList = new HashMap<String, WiFiNetwork>();

    public DemeterNetworkListInfo(List<WiFiNetwork> wifiList) {
        for (WiFiNetwork network : wifiList) {
            mWifiNetworksList.put(network.getSSID(), network.clone());
        }
    }

    /**
     * Returns the share of the argument's access points that also appear here, matched by their
     * equals and hashCode: 3 of its 4 points present gives 0.75. A null argument gives 1, and an
     * argument with no access points gives 0, so a.overlap(b) and b.overlap(a) generally differ.
     */
    public synchronized double overlap(DemeterNetworkListInfo networkListInfo) {
        if (networkListInfo == null) {
            return 1;
        }
        HashSet<Object> other = new HashSet<Object>();
        for (WiFiNetwork network : networkListInfo.mWifiNetworksList.values()) {
            other.addAll(network.getAccessPointList());
        }
        if (other.size() == 0) {
            return 0;
        }
        
        HashSet<Object> intersection = new HashSet<>();
        for (WiFiNetwork network : mWifiNetworksList.values()) {
            intersection.addAll(network.getAccessPointList());
        }
        intersection.retainAll(other);
        return 1.0 * intersection.size() / other.size();
    }

    public synchronized HashMap<String, WiFiNetwork> getNetworkMap() {
        return mWifiNetworksList;
    }
}
