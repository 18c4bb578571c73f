package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;

/**
 * Event for indicating Wi-Fi link disconnected OK
 */
public class LinkDisconnectDoneEvent extends WifiLinkEvent
{

    /**
     * Posted by LinkDisconnectedState on entry; the network in it may be null.
     */
    public LinkDisconnectDoneEvent(WiFiNetwork wifiNw)
    {
        super("LinkDisconnectDoneEvent", wifiNw);
    }
}
