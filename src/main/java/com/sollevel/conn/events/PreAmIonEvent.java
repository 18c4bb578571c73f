/*
 * Connectivity event named "PreAmIonEvent" whose ServiceCheckPayload holds the mode, Wi-Fi network
 * and a forwardFailure flag; the two-argument constructor passes false for that flag.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.ServiceCheckPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.util.AmIOnEntry;

import java.util.List;

public class PreAmIonEvent extends ConnectivityEvent {
    public PreAmIonEvent(EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork) {
        super("PreAmIonEvent");
        mPayload = new ServiceCheckPayload(enumConnectionMode, wiFiNetwork, false);
    }

    public PreAmIonEvent(EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork, boolean forwardFailure) {
        super("PreAmIonEvent");
        mPayload = new ServiceCheckPayload(enumConnectionMode, wiFiNetwork, forwardFailure);
    }

    /**
     * Adds the AmIOn entry list after construction; the cast holds because both constructors
     * install a ServiceCheckPayload.
     */
    public void setAmIOnConfig(List<AmIOnEntry> amIOnConfig) {
        ((ServiceCheckPayload) mPayload).setAmIOnEntries(amIOnConfig);
    }
}
