/*
 * Carries the account details to verify: prefix, user name, domain and password, plus whether to
 * remember the password. All five are set once in the constructor.
 */
package com.sollevel.events;

public class OMVerifyAccountEvent extends OMEvent {

    String mPrefix;
    String mUserName;
    String mDomain;
    /**
     * Held as a plain String field of package visibility, so any class in this package can read it
     * directly as well as through getPassword.
     */
    String mPassword;
    boolean mRememberPassword;

    public OMVerifyAccountEvent(String prefix, String userName, String domain, String password, boolean rememberPassword) {
        super();
        mPrefix = prefix;
        mUserName = userName;
        mDomain = domain;
        mPassword = password;
        mRememberPassword = rememberPassword;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getPassword() {
        return mPassword;
    }

    public boolean getRememberPassword() {
        return mRememberPassword;
    }
}
