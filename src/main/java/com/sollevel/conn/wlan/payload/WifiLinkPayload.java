/*
 * Holds the WiFiNetwork that a Wi-Fi link event or state refers to; the network may be null and
 * can be replaced through the setter.
 */
package com.sollevel.conn.wlan.payload;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.statemachine.OMPayload;

/**
 * Class definition for Wi-Fi payload
 */
public class WifiLinkPayload extends OMPayload
{

    private WiFiNetwork mWifiNetwork;

    public WifiLinkPayload(WiFiNetwork wifiNw)
    {
        mWifiNetwork = wifiNw;
    }

    public WiFiNetwork getWifiNetwork()
    {
        return mWifiNetwork;
    }

    public void setWifiNetwork(WiFiNetwork wifiNetwork)
    {
        mWifiNetwork = wifiNetwork;
    }
}
