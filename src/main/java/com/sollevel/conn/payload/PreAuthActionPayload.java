package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumPreAuthAction;

/**
 * Payload to contain the preauth result - whether to do AutoLogin or SignIn
 */
public class PreAuthActionPayload extends ConnectivityPayload {

	/**
	 * This field has package-private access and is final. It holds the chosen action, AutoLogin or
	 * SignIn.
	 */
	final EnumPreAuthAction mPreAuthResult;
	
	public PreAuthActionPayload(EnumConnectionMode connectionMode, BaseNetwork network, EnumPreAuthAction preAuthResult) {
		super(connectionMode, network);
		mPreAuthResult = preAuthResult;
	}
	
	public EnumPreAuthAction getPreAuthResult() {
		return mPreAuthResult;
	}
}
