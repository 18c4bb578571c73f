package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event to notify that Wi-Fi link connected
 */
public class LinkConnectedEvent extends WifiLinkEvent
{

    /**
     * Carries the network whose link connected inside a WifiLinkPayload.
     */
    public LinkConnectedEvent(WiFiNetwork wifiNw)
    {
        super("LinkConnectedEvent", wifiNw);
    }
}
