/*
 * Reports a connection to be recorded: the Wi-Fi network, the connection state machine action
 * taken, and an optional extra payload.
 */
package com.sollevel.events;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.wlan.WiFiNetwork;

public class OMRecordConnectionEvent extends OMEvent {

    private final WiFiNetwork mWiFiNetwork;
    private final ConnectionManagerSM.Action mAutoConnectAction;
    /**
     * Typed as Object, so readers must check and cast it to whatever the sender put there; it may
     * be null.
     */
    private final Object mExtra;

    public OMRecordConnectionEvent(WiFiNetwork network,
                                   ConnectionManagerSM.Action action, Object extra) {
        mWiFiNetwork = network;
        mAutoConnectAction = action;
        mExtra = extra;
    }

    public WiFiNetwork getNetwork() {
        return mWiFiNetwork;
    }

    public ConnectionManagerSM.Action getAction() {
        return mAutoConnectAction;
    }

    public Object getExtra() {
        return mExtra;
    }
}
