/*
 * Reports that a transport network became available, holding it by reference.
 */
package com.sollevel.events;

import com.sollevel.conn.ActiveTransportNetwork;

public class OMTransportAvailableEvent extends OMEvent {

    private ActiveTransportNetwork mTransportNetwork;

    public OMTransportAvailableEvent(ActiveTransportNetwork net) {
        mTransportNetwork = net;
    }

    public ActiveTransportNetwork getTransportNetwork() {
        return mTransportNetwork;
    }
}
