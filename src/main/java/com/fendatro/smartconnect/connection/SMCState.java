package com.fendatro.smartconnect.connection;

/**
 * Generic SMC state
 * can contain some active network  or any other active interface information
 */
public abstract class SMCState {
    private final SMCNetwork mActiveNetwork;

    /**
     * Stores a clone of the network, so later changes to the caller's object do not alter this
     * state. Any network that is not SMCWiFiNetwork is cast to SMCMobileNetwork.
     */
    protected SMCState(SMCNetwork network) {
        if (network != null) {
            if (network instanceof SMCWiFiNetwork)
                mActiveNetwork = ((SMCWiFiNetwork) network).clone();
            else
                mActiveNetwork = ((SMCMobileNetwork) network).clone();
        }
        else
            mActiveNetwork = null;
    }

    public SMCNetwork getActiveNetwork() {
        return mActiveNetwork;
    }


}
