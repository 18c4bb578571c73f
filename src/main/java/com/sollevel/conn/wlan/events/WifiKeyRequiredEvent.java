package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Key required event - WPA2 / WEP etc
 */
public class WifiKeyRequiredEvent extends WifiLinkEvent
{

    /**
     * Carries the network needing a key inside a WifiLinkPayload.
     */
    public WifiKeyRequiredEvent(WiFiNetwork wifiNw)
    {
        super("WifiKeyRequiredEvent", wifiNw);
    }
}
