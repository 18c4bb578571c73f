package com.sollevel.events;

/**
 * OMISEELAuthEvent is used to notify the status of a user's ISEEL authentication attempt,
 * on either a successful or failed authentication attempt.
 */
public class OMISEELAuthEvent extends OMEvent {
    private final String mNaiString;
    private final String mPassword;
    private final boolean mIsSuccess;

    /**
     * All three values are final and set only here; the NAI string and password are kept exactly
     * as passed in, and getPassword() returns the password unchanged.
     */
    public OMISEELAuthEvent(String naiString, String password, boolean isSuccess) {
        mNaiString = naiString;
        mPassword = password;
        mIsSuccess = isSuccess;
    }

    /**
     * Gets the user's ID (NAI string)
     *
     * @return Returns the NAI string.
     */
    public String getNaiString() {
        return mNaiString;
    }

    /**
     * Gets the user's password
     *
     * @return Returns the user's password as a string.
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * Get the success/failure reason
     *
     * @return if is true success otherwise failed
     */
    public boolean isSuccess() {
        return mIsSuccess;
    }
}
