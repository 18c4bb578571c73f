/*
 * Carries a list of visible Wi-Fi networks for connection analytics, held by reference.
 */
package com.sollevel.events;

import com.sollevel.conn.wlan.WiFiNetwork;

import java.util.List;

public class OMVisibleWifiNetworksEvent extends OMConnectionAnalyticsBaseEvent {
    private final List<WiFiNetwork> mNetworks;

    public OMVisibleWifiNetworksEvent(List<WiFiNetwork> networks) {
        mNetworks = networks;
    }

    public List<WiFiNetwork> getListOfNetworks() {
        return mNetworks;
    }
}
