/*
 * Contract for reporting whether an activity is visible; SMCVisibilityHelper forwards each call to
 * AppVisibilityHelper.
 */
package com.sollevel.visibility;

public interface ISMCVisibilityListener
{
    void setActivityVisibilityState(boolean inForeground);
}
