/*
 * Holds three mutable flags for a Wi-Fi association: captive-portal capability, lost internet
 * connectivity and power-save mode. Each starts false, the Java field default, and changes only
 * through its setter.
 */
package com.sollevel.conn.extras;

public class AssociationExtras {
    
    private boolean mHasCaptivePortalCapability;
    private boolean mIsInternetConnectivityLost;
    private boolean mIsPowerSaveMode;
    
    public boolean hasCaptivePortalCapability() {
        return mHasCaptivePortalCapability;
    }
    
    public void setCaptivePortalCapability(boolean hasCaptivePortalCapability) {
        mHasCaptivePortalCapability = hasCaptivePortalCapability;
    }
    
    public boolean isInternetConnectivityLost() {
        return mIsInternetConnectivityLost;
    }
    
    public boolean isPowerSaveMode() {
        return mIsPowerSaveMode;
    }
    
    /**
     * No check ties this flag to the other two, so any combination of the three can be set.
     */
    public void setInternetConnectivityLost(boolean isInternetConnectivityLost) {
        mIsInternetConnectivityLost = isInternetConnectivityLost;
    }

    public void setPowerSaveMode(boolean isPowerSaveMode) {
        mIsPowerSaveMode = isPowerSaveMode;
    }
}
