package com.sollevel.themis.probe.payload;

import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;

/**
 * Adds whether to send THEMIS_DONE and the probe's session id to the basic probe payload.
 */
public class ProbeDisassociatePayload extends ProbePayload
{
	/**
	 * Controls if a THEMIS_DONE should be sent
	 */
	private final boolean mSendThemisDone;
	
	/**
	 * The session id of the probe
	 */
	private final String mSessionId;
	
	/**
	 * @param network The network which we need perform PROBE on
	 */
	public ProbeDisassociatePayload(WiFiNetwork network, EnumAuthenticationMethod authMethod, boolean sendThemisDone, String sessionId)
	{
	    super(network, authMethod);
		mSendThemisDone = sendThemisDone;
		// May be the empty string when DisassociateEvent was built without a session id.
		mSessionId = sessionId;
	}

	public boolean getIsSendThemisDone()
	{
		return mSendThemisDone;
	}
	
	public String getSessionId()
	{
		return mSessionId;
	}
}
