/*
 * On entry, reads the WiFiNetwork from the state's WifiLinkPayload and broadcasts the LINK_LOCAL
 * connection status for it. It posts no event and has no exit or timeout handling of its own.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.payload.WifiLinkPayload;
import com.sollevel.constants.EnumConnectionStatus;

public class LinkLocalState extends ConnectionState
{
    public LinkLocalState(ConnectionManagerSM connectionManagerSM)
    {
        super("LinkLocalState", connectionManagerSM);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        WifiLinkPayload wifiLinkPayload = (WifiLinkPayload) getPayload();
        final WiFiNetwork wifiNetwork = wifiLinkPayload.getWifiNetwork();

        broadcastConnectionEvent(EnumConnectionStatus.LINK_LOCAL, wifiNetwork);
    }
}
