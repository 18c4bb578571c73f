/*
 * Event carrying one AcaMigrationManager.AcaMigrationResponse, stored as passed to the constructor
 * and returned unchanged by its getter, null included.
 */
package com.sollevel.aca;

import com.sollevel.events.OMEvent;

public class OMAcaMigrationResponseEvent extends OMEvent {

    private AcaMigrationManager.AcaMigrationResponse mAcaMigrationResponse;

    public OMAcaMigrationResponseEvent(AcaMigrationManager.AcaMigrationResponse acaMigrationResponse) {
        mAcaMigrationResponse = acaMigrationResponse;
    }

    public AcaMigrationManager.AcaMigrationResponse getAcaMigrationResponse() {
        return mAcaMigrationResponse;
    }
}
