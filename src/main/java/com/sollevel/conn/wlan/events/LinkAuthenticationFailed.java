/*
 * Wi-Fi link event named LinkAuthenticationFailed, carrying the given network inside a
 * WifiLinkPayload.
 */
package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event for authentication failure
 */
public class LinkAuthenticationFailed extends WifiLinkEvent
{

    public LinkAuthenticationFailed(WiFiNetwork wifiNw)
    {
        super("LinkAuthenticationFailed", wifiNw);
    }
}
