package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event for an invalid Wi-Fi key
 */
public class WifiKeyInvalidEvent extends WifiLinkEvent
{

    /**
     * Carries the network whose key was rejected in its payload.
     */
    public WifiKeyInvalidEvent(WiFiNetwork wifiNw)
    {
        super("WifiKeyInvalidEvent", wifiNw);
    }
}
