package com.sollevel.events;

/**
 * OMEvent to notify app is moved from background to
 * foreground or vice-versa.
 * 
 *
 */
public class AppVisibilityEvent extends OMEvent
{
    /**true if app is in foreground else false*/
    private boolean mIsForeground;
    
    /**
     * A single snapshot; a listener sees the state as it was when the event was made.
     */
    public AppVisibilityEvent(boolean isForeground)
    {
        mIsForeground = isForeground;
    }
    
    public boolean isInForeground()
    {
        return mIsForeground;
    }
}
