/*
 * Reports that one preference switch changed, pairing which preference it was with its new on or
 * off state.
 */
package com.sollevel.events;

public class OMPreferenceCheckedEvent extends OMEvent
{
    /**
     * Lists the preferences this event can report; consumers switch on these values to decide
     * which setting changed.
     */
    public static enum PreferenceType {
        NOTIFICATIONS,
        AUTO_CONNECT,
        FHIS_DEBUG_MODE,
        DS_DEBUG_MODE,
        BATTERY_OPTIMIZATION_WHITELIST
    }

    private final boolean mIsEnabled;
    private final PreferenceType mPreferenceType;
    
    public OMPreferenceCheckedEvent(PreferenceType pref, boolean isEnabled){
        mIsEnabled = isEnabled;
        mPreferenceType = pref;
    }
    
    public boolean isEnabled(){
        return mIsEnabled;
    }
    
    public PreferenceType getPreferenceType()
    {
        return mPreferenceType;
    }
}
