/*
 * Payload carrying the session id and originating server from construction, plus a network name
 * set later; CaptchaDisplayState puts the name into the launch extras and reads the other two when
 * the captcha succeeds.
 */
package com.sollevel.auth.flt2.payload;

import com.sollevel.statemachine.OMPayload;

/**
 * Payload used for launching Captcha Activity
 */
public class CaptchaLaunchPayload extends OMPayload
{
    /**
     * Null unless setNetworkName runs.
     */
    private String mNetworkName;
    private String mJSessionId;
    private String mOriginatingServer;

    public CaptchaLaunchPayload(String jSessionId, String originatingServer)
    {
        mJSessionId = jSessionId;
        mOriginatingServer = originatingServer;
    }

    public void setNetworkName(String networkName)
    {
        mNetworkName = networkName;
    }

    public String getNetworkName()
    {
        return mNetworkName;
    }

    public String getJSessionId()
    {
        return mJSessionId;
    }

    public String getOriginatingServer()
    {
        return mOriginatingServer;
    }
}
