/*
 * Connection result notification with no state of its own; it reuses every OMConnectionEvent field
 * and, like the progress event, is told apart only by its class name in the intent that
 * OMEvent.getIntent builds.
 */
package com.sollevel.events;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;

/**
 * used for notifying connection result ( success or failure ).
 *
 */

public class OMConnectionResultEvent extends OMConnectionEvent {

    public OMConnectionResultEvent(EnumConnectionStatus currentStatus,
                                   BaseNetwork network,
                                   EnumConnectionMode connMode,
                                   int result,
                                   OMAccumulator accumulator,
                                   String currentSessionId,
                                   String baseSessionId,
                                   Object extras) {
        // The result argument fills the base status-code slot, so receivers read it back through
        // getStatusCode.
        super(currentStatus, network, connMode, result, accumulator, currentSessionId, baseSessionId, extras);
    }
}
