/*
 * Launch event holding six values fixed at construction: launch type, client id, activated state,
 * profile id, install id and the lastLaunch long. Every field is final and is assigned once in the
 * constructor, so the values cannot change after the event is built. Each getter returns its field
 * unchanged, and isAppActivatedState returns the appActivatedState argument.
 */
package com.sollevel.events;

public class OMAppLaunchedEvent extends OMEvent
{
    private final String mLaunchType;
    private final String mClientId;
    private final boolean mAppActivatedState;
    private final String mProfileId;
    private final String mInstallId;
    private final long mLastLaunch;
    
    public OMAppLaunchedEvent(String launchType, String clientId, boolean appActivatedState, String profileId, String installId,
                             long lastLaunch)
    {
        mLaunchType = launchType;
        mClientId = clientId;
        mAppActivatedState = appActivatedState;
        mProfileId = profileId;
        mInstallId = installId;
        mLastLaunch = lastLaunch;
    }
    
    public String getLaunchType()
    {
        return mLaunchType;
    }
    
    public String getClientId()
    {
        return mClientId;
    }
    
    public boolean isAppActivatedState()
    {
        return mAppActivatedState;
    }
    
    public String getProfileId()
    {
        return mProfileId;
    }
    
    public String getInstallId() 
    {
        return mInstallId;
    }
    
    public long getLastLaunch()
    {
        return mLastLaunch;
    }
}
