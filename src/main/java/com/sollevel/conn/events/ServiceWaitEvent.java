/*
 * Builds an event named ServiceWaitEvent whose ServiceCheckPayload holds the mode, network,
 * pre-auth flag, retry count, auth service and connection tag. Unlike the sibling events, it
 * extends StateMachineEvent directly.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.payload.ServiceCheckPayload;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.statemachine.StateMachineEvent;

public class ServiceWaitEvent extends StateMachineEvent {

    public ServiceWaitEvent(EnumConnectionMode conMode, BaseNetwork conn, boolean isPreAuth, int retryCount,
            AuthService service, Object connTag) {
        super("ServiceWaitEvent");
        mPayload = new ServiceCheckPayload(conMode, conn, isPreAuth, retryCount, service, connTag);
    }
    
}
