/*
 * Event carrying one AcaMigrationManager.AcaMigrationResponse that is stored as given and returned
 * unchanged by getAcaMigrationResponse; the field is not final, but nothing in this class
 * reassigns it after construction.
 */
package com.sollevel.events;

import com.sollevel.aca.AcaMigrationManager;

/**
 * OMEvent for handling ACA migration response
 */
public class OMAcaMigrationResponseEvent extends OMEvent
{
    private AcaMigrationManager.AcaMigrationResponse mAcaMigrationResponse;
    public OMAcaMigrationResponseEvent(AcaMigrationManager.AcaMigrationResponse response)
    {
        this.mAcaMigrationResponse = response;
    }
    
    public AcaMigrationManager.AcaMigrationResponse getAcaMigrationResponse()
    {
        return this.mAcaMigrationResponse;
    }
}
