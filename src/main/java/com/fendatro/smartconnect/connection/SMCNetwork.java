/*
 * Base of the network types: each subclass fixes a type label at construction and must supply its
 * own clone.
 */
package com.fendatro.smartconnect.connection;

/**
 * Base class for network connection
 *
 * {@hide}
 */
public abstract class SMCNetwork {

    private final String mNetworkType;

    protected SMCNetwork(String networkType) {
        mNetworkType = networkType;
    }

    public String getNetworkType() {
        return mNetworkType;
    }

    public abstract SMCNetwork clone();
}
