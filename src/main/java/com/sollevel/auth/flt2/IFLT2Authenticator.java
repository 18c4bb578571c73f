package com.sollevel.auth.flt2;

/**
 * Lets the caller report UI visibility so captcha handling can depend on whether the user is
 * present.
 */
public interface IFLT2Authenticator
{
    /**
     * Provides information regarding the app visibility and connection origin.
     * @param isVisibilityListenerRegistered is a visibility listener registered
     * @param isForeground is the app in the foreground
     * @param isUserInitiatedConnection was the connection initiated by the user
     */
    void setForegroundInfo(boolean isVisibilityListenerRegistered, boolean isForeground, boolean isUserInitiatedConnection);
}
