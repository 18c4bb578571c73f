package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event for disconnecting the Wi-Fi link
 */
public class LinkDisconnectedEvent extends WifiLinkEvent
{

    /**
     * Also posted by LinkDisconnectingState when the disconnect times out.
     */
    public LinkDisconnectedEvent(WiFiNetwork wifiNw)
    {
        super("LinkDisconnectedEvent", wifiNw);
    }
}
