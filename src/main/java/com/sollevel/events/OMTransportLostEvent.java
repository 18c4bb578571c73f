/*
 * Reports that a transport network was lost, holding it by reference.
 */
package com.sollevel.events;

import com.sollevel.conn.ActiveTransportNetwork;

public class OMTransportLostEvent  extends OMEvent {

    private ActiveTransportNetwork mTransportNetwork;

    public OMTransportLostEvent(ActiveTransportNetwork net) {
        mTransportNetwork = net;
    }

    public ActiveTransportNetwork getTransportNetwork() {
        return mTransportNetwork;
    }
}
