package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event definition for obtaining IP address
 */
public class ObtainIPAddrEvent extends WifiLinkEvent
{

    /**
     * Carries the network obtaining an IP inside its payload.
     */
    public ObtainIPAddrEvent(WiFiNetwork wifiNw)
    {
        super("ObtainIPAddrEvent", wifiNw);
    }
}
