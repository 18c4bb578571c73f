package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event for Wi-Fi link DHCP lease failure
 */
public class LinkIPFailedEvent extends WifiLinkEvent
{

    /**
     * Carries the network whose DHCP lease failed in its payload.
     */
    public LinkIPFailedEvent(WiFiNetwork wifiNw)
    {
        super("LinkIPFailedEvent", wifiNw);
    }
}
