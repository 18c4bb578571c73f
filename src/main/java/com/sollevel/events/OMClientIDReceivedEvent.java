/*
 * Event carrying one client id string, which the constructor parameter and the field call
 * dialerId.
 */
package com.sollevel.events;

public class OMClientIDReceivedEvent extends OMEvent
{
    private String mDialerId; 
    public OMClientIDReceivedEvent(String dialerId)
    {
        mDialerId = dialerId;
    }
    
    public String getClientID()
    {
        return mDialerId;
    }
}
