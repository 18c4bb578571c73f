/*
 * State that adds nothing to AbstractState on entry or exit. If its timeout fires, it logs an
 * error and posts a LinkDisconnectedEvent for the payload's network.
 */
package com.sollevel.conn.wlan.states;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.events.LinkDisconnectedEvent;
import com.sollevel.conn.wlan.payload.WifiLinkPayload;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;

/**
 * link disconnecting state - Wi-Fi
 */
public class LinkDisconnectingState extends AbstractState
{

    public LinkDisconnectingState(StateMachine stateMachine)
    {
        super("LinkDisconnectingState", stateMachine);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

    }

    @Override
    public void onExit()
    {
        super.onExit();
    }

    @Override
    public void onTimeout()
    {
        super.onTimeout();
        Log.e(TAG, new Object[]{"timeout for LinkDisconnectingState state, posting Disconnected"});
        // Requires a non-null WifiLinkPayload, because there is no instanceof check here. Any
        // other payload type fails the cast, and a null payload fails at getWifiNetwork.
        WifiLinkPayload wifiPayload = (WifiLinkPayload)super.getPayload();
        WiFiNetwork wifiNetwork = wifiPayload.getWifiNetwork();
        super.postEvent(new LinkDisconnectedEvent(wifiNetwork));
    }
}
