package com.sollevel.conn;

import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumOMNetworkType;

/**
 * Network type is fixed at construction; creation time defaults to construction time but can be
 * overwritten.
 */
public class BaseNetwork {

    protected EnumConnectionStatus mConnectionStatus;
    protected final EnumOMNetworkType mNetworkType;
    /**
     * The value comes from System.currentTimeMillis() unless it is set explicitly.
     */
    protected long mCreationTime; // number of ms since epoch

    public BaseNetwork(EnumOMNetworkType networkType) {
        mNetworkType = networkType;
        mCreationTime = System.currentTimeMillis();
    }

    public final EnumOMNetworkType getNetworkType() {
        return mNetworkType;
    }
    
    /**
     * Set the Connection Status for this network.
     * @param status
     */
    public void setConnectionStatus(EnumConnectionStatus status) {
        mConnectionStatus = status;
    }       
    
    /**
     * 
     * @return the Connection Status for this network
     */
    public EnumConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }
    
    /**
     * Set the creation time for this network.
     * @param time number of ms since epoch
     */
    public void setCreationTime(long time) {
        mCreationTime = time;
    }
    
    /**
     * 
     * @return the creation time for this network
     */
    public long getCreationTime() {
        return mCreationTime;
    }

}
