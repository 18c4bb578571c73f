package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event for when Link disconnect is in progress
 */
public class LinkDisconnectingEvent extends WifiLinkEvent
{

    /**
     * Carries the network being disconnected inside a WifiLinkPayload.
     */
    public LinkDisconnectingEvent(WiFiNetwork wifiNw)
    {
        super("LinkDisconnectingEvent", wifiNw);
    }
}
