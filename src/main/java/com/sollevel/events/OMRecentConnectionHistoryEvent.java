/*
 * Carries one recent connection record, stored by reference, for listeners that track connection
 * history.
 */
package com.sollevel.events;

import com.sollevel.data.RecentConnectionRecord;

public class OMRecentConnectionHistoryEvent extends OMEvent {
    private RecentConnectionRecord mConnectionRecord;

    public OMRecentConnectionHistoryEvent(RecentConnectionRecord crd) {
        super();
        mConnectionRecord = crd;
    }

    public RecentConnectionRecord getConnectionRecord() {
        return mConnectionRecord;
    }
}
