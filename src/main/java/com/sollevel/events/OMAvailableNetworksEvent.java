/*
 * Event carrying a NetworkCollection together with an EnumUpdateType that says which of four kinds
 * of update produced it. Both fields are final and protected, so subclasses can read them
 * directly.
 */
package com.sollevel.events;

import com.sollevel.networksvc.NetworkCollection;

/**
 * This event can be fired as a result of changes in available network list
 *
 */
public class OMAvailableNetworksEvent extends OMEvent
{
    public enum EnumUpdateType
    {
        ScanCompleted,
        ConnectionStatusUpdate,
        AssessmentUpdate,
        ProvisionCompleted
    }

    protected final NetworkCollection mNetworkList;
    protected final EnumUpdateType mUpdateType;

    public OMAvailableNetworksEvent(NetworkCollection netList, EnumUpdateType updType)
    {
        this.mNetworkList = netList;
        this.mUpdateType = updType;
    }

    public NetworkCollection getNetworkList()
    {
        return mNetworkList;
    }

    public EnumUpdateType getUpdateType()
    {
        return mUpdateType;
    }
}
