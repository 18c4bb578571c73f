/*
 * Event carrying one opt-out flag that is set in the constructor and read back through
 * getAppOptOut.
 */
package com.sollevel.events;

public class OMAppOptOutEvent extends OMEvent
{
    
    private boolean mIsAppOptOut;
    
    public OMAppOptOutEvent(boolean isAppOptOut)
    {
        mIsAppOptOut = isAppOptOut;
    }
    
    public boolean getAppOptOut()
    {
        return mIsAppOptOut;
    }
}
