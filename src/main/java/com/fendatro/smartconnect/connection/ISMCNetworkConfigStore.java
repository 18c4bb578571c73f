package com.fendatro.smartconnect.connection;

/**
 * Interface for a network-configuration store
 * {@hide}
 */
public interface ISMCNetworkConfigStore {

    /**
     * Reports whether the stored configuration identified by standard and id may be removed.
     */
    public boolean canRemoveNetworkConfig(String standard, String id);
}
