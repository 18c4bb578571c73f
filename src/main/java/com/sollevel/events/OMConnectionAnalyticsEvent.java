/*
 * Connection analytics event pairing an AnalyticType, INR or FHIS, with an OMAccumulator. Both are
 * final, set once in the constructor, and returned unchanged by their getters.
 */
package com.sollevel.events;

import com.sollevel.accumulator.OMAccumulator;

public class OMConnectionAnalyticsEvent extends OMConnectionAnalyticsBaseEvent
{
    public enum AnalyticType {
        INR,
        FHIS
    };

    private final AnalyticType mType;
    private final OMAccumulator mAccumulator;

    public OMConnectionAnalyticsEvent(AnalyticType aType, OMAccumulator accumulator) {
        mType = aType;
        mAccumulator = accumulator;
    }

    public OMAccumulator getAccumulator() {
        return mAccumulator;
    }

    public AnalyticType getType() {
        return mType;
    }
}
