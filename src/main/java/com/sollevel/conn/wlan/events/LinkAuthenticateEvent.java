package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event that defines authentication in progress
 */
public class LinkAuthenticateEvent extends WifiLinkEvent
{

    /**
     * Carries the network being authenticated inside a WifiLinkPayload.
     */
    public LinkAuthenticateEvent(WiFiNetwork wifiNw)
    {
        super("LinkAuthenticateEvent", wifiNw);
    }
}
