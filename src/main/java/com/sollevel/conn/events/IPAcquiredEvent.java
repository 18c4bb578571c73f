/*
 * Connectivity event named "IPAcquiredEvent" whose IPAcquiredPayload holds the mode, Wi-Fi
 * network, link name and DHCP info exactly as passed in.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.IPAcquiredPayload;
import com.sollevel.conn.wlan.OMDhcpInfo;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class IPAcquiredEvent extends ConnectivityEvent {

    public IPAcquiredEvent(EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork, String linkName, OMDhcpInfo dhcpInfo) {
        super("IPAcquiredEvent");
        mPayload = new IPAcquiredPayload(enumConnectionMode, wiFiNetwork, linkName, dhcpInfo);
    }
}
