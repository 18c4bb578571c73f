package com.sollevel.analytics.util;

import com.sollevel.events.OMEvent;

/**
 * Sends the analytics of the events of one area; events of other types are ignored.
 */
public interface IAnalyticsHelper
{
    /**
     * Called for every event; an implementation acts only on the event types of its own area.
     */
    void handleEvent(OMEvent event);
}
