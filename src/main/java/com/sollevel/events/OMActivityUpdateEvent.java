/*
 * Event reporting detected activities: the single most probable OMDetectedActivity, the list of
 * probable activities, and two millisecond values. Each value is stored exactly as passed to the
 * constructor and returned by its getter.
 */
package com.sollevel.events;

import com.sollevel.util.OMDetectedActivity;

import java.util.List;

public class OMActivityUpdateEvent extends OMEvent
{
    private OMDetectedActivity mMostProbableActivity;
    private List<OMDetectedActivity> mListProbableActivities;
    private long mDetectionTimeMillis;
    private long mElapsedRealTimeMillis;
    
    public OMActivityUpdateEvent(OMDetectedActivity mostProbableActivity, List<OMDetectedActivity> listProbableActivities, 
                                 long detectionTimeMillis, long elapsedTimeMillis)
    {
        mMostProbableActivity = mostProbableActivity;
        mListProbableActivities = listProbableActivities;
        mDetectionTimeMillis = detectionTimeMillis;
        // Filled from the constructor parameter elapsedTimeMillis, which is what
        // getElapsedRealTimeMillis returns.
        mElapsedRealTimeMillis = elapsedTimeMillis;
    }
    
    public OMDetectedActivity getDetectedActivity()
    {
        return mMostProbableActivity;
    }
    
    /**
     * Returns the list reference given to the constructor, not a copy, so later changes to that
     * list show up through this getter.
     */
    public List<OMDetectedActivity> getProbableActivities()
    {
        return mListProbableActivities;
    }
    
    /**
     * Returns the detectionTimeMillis constructor argument unchanged.
     */
    public long getDetectionTime()
    {
        return mDetectionTimeMillis;
    }
    
    public long getElapsedRealTimeMillis()
    {
        return mElapsedRealTimeMillis;
    }
}
