package com.fendatro.smartconnect.credential;

public class SMCCredential {
    /**
     * All fields are final and set once in a constructor. Values are kept exactly as passed,
     * including null.
     */
    private final String mPrefix, mUserName, mPassword, mDomain;

    public SMCCredential (String prefix, String userName, String password, String domain){
        mPrefix = prefix;
        mUserName = userName;
        mPassword = password;
        mDomain   = domain;
    }

    /**
     * This form stores an empty prefix, never null.
     */
    public SMCCredential (String userName, String password, String domain){
        mPrefix = "";
        mUserName = userName;
        mPassword = password;
        mDomain   = domain;
    }

    /**
     * @return  optional prefix for username.
     */
    public String getPrefix() {
        return  mPrefix;
    }

    /**
     * @return  username stored in credential.
     */
    public String getUserName () {
        return  mUserName;
    }

    /**
     * @return  password stored int credential.
     */
    public String getPassword () {
        return  mPassword;
    }

    /**
     * @return  domian for password if available.
     */
    public String getDomain () {
        return  mDomain;
    }
}
