/*
 * Records which page of the tour was viewed, kept as the position the caller passed.
 */
package com.sollevel.events;

public class OMTakeATourViewedEvent extends OMEvent
{
    private final int mPageViewed;
    public OMTakeATourViewedEvent (int position)
    {
        mPageViewed = position;
    }

    public int getPageViewed ()
    {
        return this.mPageViewed;
    }
}
