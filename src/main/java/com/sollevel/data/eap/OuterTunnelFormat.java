package com.sollevel.data.eap;

/**
* OuterTunnelFormat contains the format used for the outer tunnel  
* 
*/ 

public class OuterTunnelFormat extends Format
{
    private CredentialType mCredentialType;

    /**
     * Besides the normalized format, keeps the credential type that goes with the outer identity.
     */
    public OuterTunnelFormat(CredentialType ct, String outerTunnelFormat)
    {
        mValue = normalizeToNaiFormat(outerTunnelFormat);
        mCredentialType = ct;
    }

    public CredentialType getCredentialType()
    {
        return mCredentialType;
    }
}
