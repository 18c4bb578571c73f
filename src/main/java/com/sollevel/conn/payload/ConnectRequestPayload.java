package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.Credentials;
import com.sollevel.constants.EnumConnectionMode;

/**
 * This class consists of information retrieved from UI that a user would like
 * to connect to a network.
 */
public class ConnectRequestPayload extends ConnectivityPayload {
	private final Credentials mCreds;

	/**
	 * Carries the network the user picked in the UI and the credentials to connect with. Either
	 * one may be null, because neither is checked here.
	 */
	public ConnectRequestPayload(EnumConnectionMode connectionMode, BaseNetwork network, Credentials credentials) {
		super(connectionMode, network);
		mCreds = credentials;
	}

	public Credentials getCredentials() {
		return mCreds;
	}
}
