/*
 * Wi-Fi link event named LinkAuthenticatingEvent, carrying the given network inside a
 * WifiLinkPayload.
 */
package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event for authentication in progress
 */
public class LinkAuthenticatingEvent extends WifiLinkEvent
{

    public LinkAuthenticatingEvent(WiFiNetwork wifiNw)
    {
        super("LinkAuthenticatingEvent", wifiNw);
    }
}
