/*
 * Holds a Wi-Fi connection request that has not been carried out yet: the target network, the
 * connection mode, and whether a geofence should be created.
 */
package com.sollevel.conn;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

class PendingConnectionRequest
{
    private final WiFiNetwork mNetwork;
    private final EnumConnectionMode mConnectionMode;
    private final boolean mShouldCreateGeofence;

    PendingConnectionRequest(WiFiNetwork network, EnumConnectionMode connectionMode, boolean shouldCreateGeofence)
    {
        mConnectionMode = connectionMode;
        mNetwork = network;
        mShouldCreateGeofence = shouldCreateGeofence;
    }

    public WiFiNetwork getNetwork()
    {
        return mNetwork;
    }

    public EnumConnectionMode getConnectionMode()
    {
        return mConnectionMode;
    }

    @Override
    public String toString() {
        // Only the network goes into the text; the mode and the geofence flag are not included.
        return new StringBuffer().append("Pending connection request info: ").append(mNetwork.toString()).toString();
    }

    public boolean shouldCreateGeofence()
    {
        return mShouldCreateGeofence;
    }
}
