package com.sollevel.events;

/**
 * OMLocationRequestEvent has displacement and intervals for fast and normal location updates
 * The parameter mSmallestDisplacementMeters represents the smallest displacement between location
 * updates in meters.
 *
 */
public class OMLocationRequestEvent extends OMEvent {

    private float mSmallestDisplacementMeters;
    private int mFastestInterval;
    private int mInterval;
    /**
     * The only mutable field; neither constructor sets it, and setForceUpdate() may change it
     * after construction.
     */
    private boolean mForceUpdate = false;
    private boolean mIsMonoUpdate;

    /**
     * OMLocation instance is for location updates registered with interval parameters
     *
     * @param fastestInterval : intervals for fastest updates
     * @param interval        : intervals for normal updates
     * @param monoUpdate      : request single location update
     */
    public OMLocationRequestEvent(int fastestInterval, int interval, boolean monoUpdate) {
        // This constructor leaves displacement at 0; receivers tell the two kinds of request apart
        // only by which values are set.
        mFastestInterval = fastestInterval;
        mInterval = interval;
        mIsMonoUpdate = monoUpdate;
    }

    /**
     * OMLocation instance is for location updates registered with displacement parameters
     *
     * @param displacement : smallest displacement between location updates
     * @param monoUpdate   : request single location update
     */
    public OMLocationRequestEvent(float displacement, boolean monoUpdate) {
        // This constructor leaves both intervals at 0.
        mSmallestDisplacementMeters = displacement;
        mIsMonoUpdate = monoUpdate;
    }

    public float getDisplacement() {
        return mSmallestDisplacementMeters;
    }

    public int getFastestInterval() {
        return mFastestInterval;
    }

    public int getInterval() {
        return mInterval;
    }

    public boolean isMonoUpate() {
        return mIsMonoUpdate;
    }

    public boolean isForceUpdate() {
        return mForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

}
