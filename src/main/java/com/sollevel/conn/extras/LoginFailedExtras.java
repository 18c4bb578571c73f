/*
 * Describes a failed login. The rejected flag, the auto-assigned-credentials flag and the failover
 * error list are fixed at construction, while the final-state flag starts false and can change
 * later.
 */
package com.sollevel.conn.extras;

import java.util.List;

public class LoginFailedExtras {
    private final boolean mIsLoginRejected;
    private final List<Integer> mFailoverErrorList;
    private final boolean mIsAutoAssignedCredentials;
    private boolean mIsFinalState = false;

    public LoginFailedExtras(boolean isLoginRejected, boolean isAutoAssignedCredentials, List<Integer> failoverErrorList) {
        mIsLoginRejected = isLoginRejected;
        mIsAutoAssignedCredentials = isAutoAssignedCredentials;
        // The list reference is stored and returned as given, so later changes through the
        // caller's list show in getFailoverErrorList; null is accepted.
        mFailoverErrorList = failoverErrorList;
    }

    public boolean isLoginRejected() {
        return mIsLoginRejected;
    }

    public List<Integer> getFailoverErrorList() {
        return mFailoverErrorList;
    }

    public boolean isAutoAssignedCredentials() {
        return mIsAutoAssignedCredentials;
    }

    public boolean isFinalState() {
        return mIsFinalState;
    }

    public void setFinalState(boolean isFinalState) {
        mIsFinalState = isFinalState;
    }
}
