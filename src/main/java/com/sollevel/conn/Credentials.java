package com.sollevel.conn;

/**
 * 
 * Manages credentials used by an authentication method.
 */
public class Credentials {

    private final String mUsername;

    private final String mDomain;

    private final String mPassword;

    private final String mCustomerPrefix;

    //flag indicates if the credentials are from API
    private final boolean mIsCredentialsFromAPI;


    /**
     * All fields are final, so a change of credentials needs a new instance.
     */
    public Credentials(String customerPrefix, String username, String password, String domain, boolean isCredentialsFromAPI) {
        mUsername = username;
        mCustomerPrefix = customerPrefix;
        mPassword = password;
        mDomain = domain;
        mIsCredentialsFromAPI = isCredentialsFromAPI;
    }
    
    public String getUsername()
    {
        return mUsername;
    }
    
    public String getDomain()
    {
        return mDomain;
    }

    public String getPassword() {
      return mPassword;
    }
    
    public String getCustomerPrefix()
    {
        return mCustomerPrefix;
    }
    
    //return true if the credentials are from API
    public boolean isCredentialsFromAPI()
    {
        return mIsCredentialsFromAPI;
    }
}
