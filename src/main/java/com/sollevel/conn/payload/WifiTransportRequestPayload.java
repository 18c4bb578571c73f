/*
 * Payload for transport requests that passes only the connection mode and Wi-Fi network to
 * ConnectivityPayload and adds nothing.
 */
package com.sollevel.conn.payload;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class WifiTransportRequestPayload extends ConnectivityPayload
{

    public WifiTransportRequestPayload(EnumConnectionMode connectionMode,
                                WiFiNetwork wifiNetwork)
    {
        super(connectionMode, wifiNetwork);
    }

}
