package com.sollevel.events;

import com.sollevel.constants.EnumTransportNetwork;

/**
 * OMInternetValidatedEvent gets posted when internet reachablity
 * is validated for the currently connected network type
 *
 *
 */

public class OMInternetValidatedEvent extends OMEvent {
    /**
     * Names the transport whose internet reach was validated; final, so one event covers one
     * transport.
     */
    private final EnumTransportNetwork mTransportType;

    public OMInternetValidatedEvent(EnumTransportNetwork transportType) {
        mTransportType = transportType;
    }

    public EnumTransportNetwork getTransportType() {
        return mTransportType;
    }
}
