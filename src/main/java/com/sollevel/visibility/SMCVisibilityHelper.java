package com.sollevel.visibility;

/** 
 * This is a wrapper around AppVisibilityHelper so that SMC users
 * have a nicer object to work with.
 */
public class SMCVisibilityHelper implements ISMCVisibilityListener
{
    @Override
    public void setActivityVisibilityState(boolean inForeground) 
    {
        // All instances share the static state in AppVisibilityHelper.
        AppVisibilityHelper.setActivityVisibilityState(inForeground);
    }

}
