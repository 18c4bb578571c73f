/*
 * Reports the progress of a provisioning run. It carries the operation state and result types
 * nested in ProvisionManager, plus two flags: whether the Wi-Fi scan is persistent and whether the
 * run began at app startup. All four values are fixed by the single constructor.
 */
package com.sollevel.events;

import com.sollevel.update.ProvisionManager;

public class OMProvisionEvent extends OMEvent {

    private ProvisionManager.ProvisionOperationState mProvisionOperationState;
    private ProvisionManager.ProvisionResult  mProvisionResult;

    private boolean mIsPersistentWifiScan;

    //flag to indicate if this provision event is triggered on app startup
    private boolean mIsStartUp;

    /**
     * All four arguments are stored as given, with no null checks, so each getter returns exactly
     * what the caller passed.
     */
    public OMProvisionEvent(ProvisionManager.ProvisionOperationState state, ProvisionManager.ProvisionResult result,
                            boolean persistentWifiScan, boolean isStartUp) {
        super();
        mProvisionOperationState = state;
        mProvisionResult = result;
        mIsPersistentWifiScan = persistentWifiScan;
        mIsStartUp = isStartUp;
    }

    public ProvisionManager.ProvisionOperationState getOperationState() {
        return mProvisionOperationState;
    }

    public ProvisionManager.ProvisionResult getResult() {
        return mProvisionResult;
    }

    public boolean isPersistentWifiScan() { return mIsPersistentWifiScan; }

    public boolean isStartUp() { return mIsStartUp; }

}
