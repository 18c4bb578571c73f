/*
 * Immutable event carrying a connection status, the network it concerns and a connection mode. The
 * network type is read from the network once, in the constructor, and is not looked up again
 * later.
 */
package com.sollevel.events;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;

public class ThemisProbeEvent extends OMEvent
{
    private final EnumConnectionStatus mCurrentStatus;
    private final EnumOMNetworkType mNetworkType;
    private final BaseNetwork mNetwork;
    private final EnumConnectionMode mConnectionMode;

    public ThemisProbeEvent(EnumConnectionStatus status, BaseNetwork network, EnumConnectionMode connectionMode)
    {
        mCurrentStatus = status;
        mNetwork = network;
        mConnectionMode = connectionMode;
        // Derived here so a null network still gives a usable type: it becomes Undefined rather
        // than causing a NullPointerException in getNetworkType.
        mNetworkType = mNetwork != null ? mNetwork.getNetworkType() : EnumOMNetworkType.Undefined;
    }

    public EnumConnectionStatus getStatus()
    {
        return mCurrentStatus;
    }

    public EnumOMNetworkType getNetworkType()
    {
        return mNetworkType;
    }

    public BaseNetwork getNetwork()
    {
        return mNetwork;
    }

    public EnumConnectionMode getConnectionMode()
    {
        return mConnectionMode;
    }
}
