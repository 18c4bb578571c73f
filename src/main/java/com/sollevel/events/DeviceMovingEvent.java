package com.sollevel.events;

/**
 * OMEvent for notifying the device moving status
 * 
 *
 */
public class DeviceMovingEvent extends OMEvent
{
    private boolean mIsMoving;
    
    /**
     * Stores the reported state as given, with no debounce or check.
     */
    public DeviceMovingEvent(boolean isMoving)
    {
        this.mIsMoving = isMoving;
    }
    
    public boolean isMoving()
    {
        return mIsMoving;
    }
}
