package com.sollevel.themis.probe.payload;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.statemachine.OMPayload;

/**
 * Base payload for probe events, holding the network being probed and its auth method. Both are
 * set only in the constructor and may be null.
 */
public class ProbePayload extends OMPayload
{
    /**
     * The WiFi network which we are probing
     */
    private WiFiNetwork mProbingNetwork = null;

    private EnumAuthenticationMethod mAuthMethod;

    /**
     * @param probingNetwork The network which we need perform PROBE on
     */
    public ProbePayload(WiFiNetwork probingNetwork, EnumAuthenticationMethod authMethod)
    {
        mProbingNetwork = probingNetwork;
        mAuthMethod = authMethod;
    }

    /**
     * @return the mProbingNetwork
     */
    public WiFiNetwork getProbingNetwork()
    {
        return mProbingNetwork;
    }

    /**
     * @return the mAuthMethod
     */
    public EnumAuthenticationMethod getAuthMethod()
    {
        return mAuthMethod;
    }
}
