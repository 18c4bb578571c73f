package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event that notifies Wi-Fi link has been initiated
 */
public class LinkInitiatedEvent extends WifiLinkEvent
{

    /**
     * Carries the network whose link was initiated inside a WifiLinkPayload.
     */
    public LinkInitiatedEvent(WiFiNetwork wifiNw)
    {
        super("LinkInitiatedEvent", wifiNw);
    }
}
