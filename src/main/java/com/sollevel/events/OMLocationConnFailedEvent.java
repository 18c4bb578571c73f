package com.sollevel.events;

import com.google.android.gms.common.ConnectionResult;

/**
 * OMLocationConnFailedEvent is used to broadcast when location manager
 * connection fails
 *
 */
public class OMLocationConnFailedEvent extends OMEvent {

    private ConnectionResult mConnectionResult;

    /**
     * Holds the Google Play services ConnectionResult as given, so receivers can inspect the
     * failure cause.
     */
    public OMLocationConnFailedEvent(ConnectionResult connectionResult) {
        mConnectionResult = connectionResult;
    }

    public ConnectionResult getConnectionResult() {
        return mConnectionResult;
    }

}
