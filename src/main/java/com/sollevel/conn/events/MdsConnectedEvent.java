/*
 * Connectivity event named "MdsConnectedEvent" whose MdsNetworkPayload pairs the connection mode
 * with the given MdsNetwork.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.mds.payload.MdsNetworkPayload;
import com.sollevel.constants.EnumConnectionMode;

public class MdsConnectedEvent extends ConnectivityEvent {

    public MdsConnectedEvent(EnumConnectionMode enumConnectionMode, MdsNetwork mdsNetwork) {
        super("MdsConnectedEvent");
        mPayload = new MdsNetworkPayload(enumConnectionMode, mdsNetwork);
    }
}
