package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * This event defines linking is in progress
 */
public class LinkConnectingEvent extends WifiLinkEvent
{

    /**
     * Carries the network whose link is connecting inside a WifiLinkPayload.
     */
    public LinkConnectingEvent(WiFiNetwork wifiNw)
    {
        super("LinkConnectingEvent", wifiNw);
    }
}
