/*
 * Connectivity event named "MdsDisconnectedEvent" whose MdsNetworkPayload pairs the connection
 * mode with the given MdsNetwork.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.mds.payload.MdsNetworkPayload;
import com.sollevel.constants.EnumConnectionMode;

public class MdsDisconnectedEvent extends ConnectivityEvent {

    public MdsDisconnectedEvent(EnumConnectionMode enumConnectionMode, MdsNetwork mdsNetwork) {
        super("MdsDisconnectedEvent");
        mPayload = new MdsNetworkPayload(enumConnectionMode, mdsNetwork);
    }
}
