package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.mds.payload.MdsNetworkPayload;
import com.sollevel.constants.EnumConnectionStatus;

/**
 * On entering this state, a disconnected event is broadcast for the mobile network
 * and a DisconnectDoneEvent is posted.
 */
public class MdsDisconnectedState extends ConnectionState
{
    public MdsDisconnectedState(ConnectionManagerSM sm)
    {
        super("MdsDisconnectedState", sm);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        
        MdsNetwork mdsNetwork = null;
        MdsNetworkPayload payload = (MdsNetworkPayload) super.getPayload();
        if (payload != null) {
            mdsNetwork = (MdsNetwork) payload.getNetwork();
        }

        // Broadcasts with a null network when there is no payload.
        broadcastConnectionEvent(EnumConnectionStatus.DISCONNECTED, mdsNetwork);

        // Like the broadcast above, this passes a null connection mode when there is no payload.
        postEvent(new DisconnectDoneEvent(payload != null ? payload.getConnectionMode() : null, mdsNetwork));
    }
}
