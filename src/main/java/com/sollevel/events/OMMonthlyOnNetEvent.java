/*
 * Analytics event carrying one calendar string, final and returned by getCurrentCal.
 */
package com.sollevel.events;

public class OMMonthlyOnNetEvent extends OMConnectionAnalyticsBaseEvent {

    private final String mCurrentCal;

    public OMMonthlyOnNetEvent(String cal) {
        mCurrentCal = cal;
    }

    public String getCurrentCal() {
        return mCurrentCal;
    }
}
