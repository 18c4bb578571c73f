/*
 * Connectivity event named "NetworkAccessSuspendedEvent" whose TestAmIOnPayload wraps the AmIOn
 * entries, mode and Wi-Fi network, with the payload's final boolean argument always passed as
 * true.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.TestAmIOnPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.util.AmIOnEntry;

import java.util.List;

public class NetworkAccessSuspendedEvent extends ConnectivityEvent {
    public NetworkAccessSuspendedEvent(List<AmIOnEntry> amIOnEntries, EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork) {
        super("NetworkAccessSuspendedEvent");
        mPayload = new TestAmIOnPayload(amIOnEntries, enumConnectionMode, wiFiNetwork, true);
    }
}
