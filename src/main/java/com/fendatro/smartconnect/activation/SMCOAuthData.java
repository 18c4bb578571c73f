package com.fendatro.smartconnect.activation;

/**
 * Holds an OAuth realm and token; the realm is readable only inside this package.
 */
public class SMCOAuthData extends SMCActivationData 
{
    private final String mRealm;
    private final String mToken;
    
    /**
     * Constructor which initializes OAuth data for activation.
     * @param realm OAuth realm
     * @param token OAuth custom token
     */
    public SMCOAuthData(String realm, String token)
    {
        this.mRealm = realm;
        this.mToken = token;
    }
    
    String getRealm() 
    {
        return mRealm;
    }
    
    public String getToken() 
    {
        return mToken;
    }
}
