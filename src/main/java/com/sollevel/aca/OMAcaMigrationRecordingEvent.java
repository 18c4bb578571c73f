/*
 * Event that holds a reference to an AcaMigrationDiagPayload, so subscribers read the same object
 * the sender filled.
 */
package com.sollevel.aca;

import com.sollevel.events.OMEvent;

public class OMAcaMigrationRecordingEvent extends OMEvent {

    private AcaMigrationDiagPayload mPayload;

    public OMAcaMigrationRecordingEvent(AcaMigrationDiagPayload payload) {
        mPayload = payload;
    }

    public AcaMigrationDiagPayload getPayload() {
        return mPayload;
    }
}
