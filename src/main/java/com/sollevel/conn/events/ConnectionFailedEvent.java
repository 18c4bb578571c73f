/*
 * Connectivity event named "ConnectionFailedEvent" with three constructors that install different
 * payloads. Two install an AssociationFailedPayload carrying a fail reason, and the third installs
 * a PreAuthActionPayload instead. Code that reads the payload must check its type before casting.
 */
package com.sollevel.conn.events;

import com.sollevel.conn.payload.AssociationFailedPayload;
import com.sollevel.conn.payload.PreAuthActionPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAssociationFailReason;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumPreAuthAction;

public class ConnectionFailedEvent extends ConnectivityEvent {

    public ConnectionFailedEvent(EnumAssociationFailReason enumAssociationFailReason, EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork) {
        super("ConnectionFailedEvent");
        mPayload = new AssociationFailedPayload(enumAssociationFailReason,enumConnectionMode, wiFiNetwork);
    }

    /**
     * Extended form: adds the serviceCheckFailed and bssidFound flags to the association failure.
     */
    public ConnectionFailedEvent(EnumAssociationFailReason enumAssociationFailReason, EnumConnectionMode enumConnectionMode, WiFiNetwork
            wiFiNetwork, boolean serviceCheckFailed, boolean bssidFound) {
        super("ConnectionFailedEvent");
        mPayload = new AssociationFailedPayload(enumAssociationFailReason,enumConnectionMode, wiFiNetwork,
                serviceCheckFailed, bssidFound);
    }

    /**
     * Same event name but a different payload type: a pre-auth action takes the place of the fail
     * reason.
     */
    public ConnectionFailedEvent(EnumConnectionMode enumConnectionMode, WiFiNetwork wiFiNetwork, EnumPreAuthAction preAuthAction) {
        super("ConnectionFailedEvent");
        mPayload = new PreAuthActionPayload(enumConnectionMode, wiFiNetwork, preAuthAction);
    }

}
