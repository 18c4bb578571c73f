/*
 * Connectivity event named "ConnectRequestEvent" that wraps the mode, any BaseNetwork and the
 * credentials, unchanged, in a ConnectRequestPayload.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.payload.ConnectRequestPayload;
import com.sollevel.constants.EnumConnectionMode;

public class ConnectRequestEvent extends ConnectivityEvent {

    public ConnectRequestEvent(EnumConnectionMode mode, BaseNetwork baseNetwork, Credentials credentials) {
        super("ConnectRequestEvent");
        mPayload = new ConnectRequestPayload( mode , baseNetwork, credentials);
    }
}
