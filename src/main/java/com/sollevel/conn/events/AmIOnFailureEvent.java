/*
 * Connectivity event named "AmIOnFailureEvent" whose AmIOnFailedPayload holds the timeout flag,
 * connection mode and Wi-Fi network; setIsTimedOut can change the flag after construction.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.AmIOnFailedPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

public class AmIOnFailureEvent extends ConnectivityEvent {

    public AmIOnFailureEvent(boolean isTimeout, EnumConnectionMode connectionMode, WiFiNetwork network) {
        super("AmIOnFailureEvent");
        mPayload = new AmIOnFailedPayload(isTimeout, connectionMode, network);
    }

    /**
     * The cast holds because the constructor always installs an AmIOnFailedPayload.
     */
    public void setIsTimedOut(boolean val) {
        ((AmIOnFailedPayload) mPayload).setIsTimeout(val);
    }
}
