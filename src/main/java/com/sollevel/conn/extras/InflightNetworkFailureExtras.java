/*
 * Stores one int service-check failure status, which is 0 until setServiceFailureStatus is called;
 * the getter returns the value unchanged.
 */
package com.sollevel.conn.extras;

public class InflightNetworkFailureExtras {

    private int mIsServiceCheckFailure;

    public int isUnitedServiceCheckFailure() {
        return mIsServiceCheckFailure;
    }

    public void setServiceFailureStatus(int isServiceCheckFailure) {
        mIsServiceCheckFailure = isServiceCheckFailure;
    }
}
