/*
 * Connection progress or status-change notification that adds no state: the constructor passes all
 * eight arguments to OMConnectionEvent in the same order, so it differs from a result event only
 * by its class, which OMEvent.getIntent uses as the intent action.
 */
package com.sollevel.events;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;

/**
 * used for notifying all conneting progress or status changes
 *
 */

public class OMConnectionProgressEvent extends OMConnectionEvent {
    public OMConnectionProgressEvent(EnumConnectionStatus currentStatus, BaseNetwork network,
            EnumConnectionMode connMode, int statusCode, OMAccumulator accumulator,
            String currentSessionId, String baseSessionId, Object extras) {
        super(currentStatus, network, connMode, statusCode, accumulator, currentSessionId,
                baseSessionId, extras);
    }

}
