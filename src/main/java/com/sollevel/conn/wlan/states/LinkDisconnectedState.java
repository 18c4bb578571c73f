/*
 * As soon as this state is entered, it posts a LinkDisconnectDoneEvent carrying the network taken
 * from its payload, signalling that disconnection is complete without further input.
 */
package com.sollevel.conn.wlan.states;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.events.LinkDisconnectDoneEvent;
import com.sollevel.conn.wlan.payload.WifiLinkPayload;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.StateMachine;

/**
 * Link disconnected state
 */
public class LinkDisconnectedState extends AbstractState
{

    public LinkDisconnectedState(StateMachine stateMachine)
    {
        super("LinkDisconnectedState", stateMachine);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();

        WiFiNetwork wifiNetwork = null;
        // Any payload that is not a WifiLinkPayload, including null, leaves the network null, and
        // the done event is still posted.
        if (super.getPayload() instanceof WifiLinkPayload)
        {
            wifiNetwork = ((WifiLinkPayload)super.getPayload()).getWifiNetwork();
        }
        // Notify completion of the disconnection
        super.postEvent(new LinkDisconnectDoneEvent(wifiNetwork));
    }

    @Override
    public void onExit()
    {
        super.onExit();
    }
}
