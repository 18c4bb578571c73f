package com.sollevel.conn.wlan.events;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.payload.WifiLinkPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Abstract event class that defines most of the Wi-Fi link events
 */
public abstract class WifiLinkEvent extends StateMachineEvent
{

    /**
     * Parameterized constructor
     * @param name -- event name
     * @param wifiNw -- specific Wi-Fi network
     */
    public WifiLinkEvent(String name, WiFiNetwork wifiNw)
    {
        super(name);
        // Every subclass gets a WifiLinkPayload, which the states cast back to read the network.
        mPayload = new WifiLinkPayload(wifiNw);
    }
}
