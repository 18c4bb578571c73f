/*
 * Event pairing an Activity with an isStart flag; it keeps a direct reference to that Activity for
 * as long as the event object itself is reachable.
 */
package com.sollevel.events;

import android.app.Activity;

public class OMActivityEvent extends OMEvent
{

    private Activity mActivity;
    private boolean mIsStart;
    
    
    public OMActivityEvent(Activity activity, boolean isStart)
    {
        mActivity = activity;
        mIsStart = isStart;
    }
    
    public Activity getActivity()
    {
        return mActivity;
    }
    public boolean isStart()
    {
        return mIsStart;
    }

}
