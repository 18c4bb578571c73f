/*
 * Carries one flag telling whether probe eligibility was entered.
 */
package com.sollevel.events;

public class OMProbeEligibleEvent extends OMEvent {
    private final boolean mIsEntered;

    public OMProbeEligibleEvent(boolean isEntered) {
        mIsEntered = isEntered;
    }

    public boolean isEntered() {
        return mIsEntered;
    }
}
