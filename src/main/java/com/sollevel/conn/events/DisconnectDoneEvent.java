/*
 * Connectivity event named "DisconnectDoneEvent" with a DisconnectPayload. It accepts any
 * BaseNetwork and, unlike the request events, has no disable-network setter.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.constants.EnumConnectionMode;

public class DisconnectDoneEvent extends ConnectivityEvent {
    public DisconnectDoneEvent(EnumConnectionMode enumConnectionMode, BaseNetwork baseNetwork) {
        super("DisconnectDoneEvent");
        mPayload = new DisconnectPayload(enumConnectionMode, baseNetwork);
    }
}
