package com.sollevel.data.eap;

/**
* InnerTunnelFormat contains the format used for the inner tunnel
* 
*/  
public class InnerTunnelFormat extends Format
{
    /**
     * The format is normalized once, at construction.
     */
    public InnerTunnelFormat(String innerTunnelFormat)
    {
        mValue = normalizeToNaiFormat(innerTunnelFormat);
    }
}
