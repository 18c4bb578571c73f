/*
 * Holds the active network, passed to the SMCState constructor, together with a flag saying
 * whether it was reachable.
 */
package com.fendatro.smartconnect.connection;

public class SMCReachabilityState extends SMCState {
    private final boolean mReachable;

    protected SMCReachabilityState(SMCNetwork activeNetwork, boolean reachable) {
        super(activeNetwork);
        mReachable = reachable;
    }

    public boolean isReachable() {
        return mReachable;
    }
}
