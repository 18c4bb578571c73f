/*
 * Wi-Fi link event named LinkAssociationFailedEvent, carrying the given network inside a
 * WifiLinkPayload.
 */
package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event for association failure
 */
public class LinkAssociationFailedEvent extends WifiLinkEvent
{

    public LinkAssociationFailedEvent(WiFiNetwork wifiNw)
    {
        super("LinkAssociationFailedEvent", wifiNw);
    }
}
