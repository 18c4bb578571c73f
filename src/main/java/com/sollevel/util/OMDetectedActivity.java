/*
 * Holds one activity-recognition reading: a Google Play Services DetectedActivity code, converted
 * once in the constructor to the app's EnumActivityType, together with the confidence value as
 * given. Both fields are final, so a reading never changes after creation.
 */
package com.sollevel.util;

import com.google.android.gms.location.DetectedActivity;
import com.sollevel.constants.EnumActivityType;

/**
 *  POJO class to hold Activity recognition data of the device.
 *
 */
public class OMDetectedActivity
{
    private final EnumActivityType mActivityType;
    private final int mConfidence;

    public OMDetectedActivity(int activityCode, int confidence)
    {
        mActivityType = getActivityType(activityCode);
        // The confidence is stored exactly as passed in, with no range check.
        mConfidence = confidence;
    }

    public EnumActivityType getActivityType()
    {
        return mActivityType;
    }

    public int getConfidence()
    {
        return mConfidence;
    }

    /**
     * Each listed DetectedActivity constant maps to the enum value of the same name. UNKNOWN, and
     * any other integer such as -1, becomes EnumActivityType.UNKNOWN instead of failing.
     */
    private EnumActivityType getActivityType(int activityCode)
    {
        EnumActivityType activityType;
        switch(activityCode)
        {
            case DetectedActivity.IN_VEHICLE:
                activityType = EnumActivityType.IN_VEHICLE;
                break;
            case DetectedActivity.ON_BICYCLE:
                activityType = EnumActivityType.ON_BICYCLE;
                break;
            case DetectedActivity.ON_FOOT:
                activityType = EnumActivityType.ON_FOOT;
                break;
            case DetectedActivity.RUNNING:
                activityType = EnumActivityType.RUNNING;
                break;
            case DetectedActivity.STILL:
                activityType = EnumActivityType.STILL;
                break;
            case DetectedActivity.TILTING:
                activityType = EnumActivityType.TILTING;
                break;
            case DetectedActivity.WALKING:
                activityType = EnumActivityType.WALKING;
                break;
            case DetectedActivity.UNKNOWN:
            default:
                activityType = EnumActivityType.UNKNOWN;
                break;
        }
        return activityType;
    }
    @Override
    public String toString()
    {
        // For example, this produces "Activity -> WALKING Confidence -> 75".
        return "Activity -> " + mActivityType + " Confidence -> " + mConfidence;
    }
}
