package com.sollevel.conn.payload;

import com.sollevel.conn.Credentials;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionMode;

/**
 * AmIOn response payload that also carries credentials for pre-authentication.
 */
public class PreAuthPayload extends AmIOnResponsePayload {
	
	/**
	 * Null until setCredentials is called, because the constructor takes only the AmIOn result.
	 */
	private Credentials mCreds = null;

	public PreAuthPayload(AmIOnResult result, EnumConnectionMode connectionMode, WiFiNetwork network) {
		super(result, connectionMode, network);
	}
	
	/**
	 * Sets the Credentials
	 * @param creds the Credentials
	 */
	public void setCredentials(Credentials creds) {
		mCreds = creds;
	}
	
	/**
	 * @return the Credentials
	 */
	public Credentials getCredentials() {
		return mCreds;
	}

}
