/*
 * Carries the limit value from a usage-limit setting as a float.
 */
package com.sollevel.events;

public class OMUsageLimitSetEvent extends OMUsageLimitEvent {

    float mMDSLimit;
    public OMUsageLimitSetEvent(float limit) {
        mMDSLimit = limit;
    }

    public float getMDSLimit() {
        return mMDSLimit;
    }
}
