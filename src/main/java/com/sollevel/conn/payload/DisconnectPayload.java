/*
 * Asks for a disconnect from a network in a connection mode, with a flag saying whether the
 * network should also be disabled.
 */
package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;

/**
 * Payload for performing disconnect
 */
public class DisconnectPayload extends ConnectivityPayload {

	/**
	 * Shadows the base field with the same reference, so the overridden getNetwork returns what
	 * the base getter would.
	 */
	protected final BaseNetwork mNetwork;
	private boolean mDisableNetwork = false;

	public DisconnectPayload(EnumConnectionMode connectionMode, BaseNetwork network) {
		super(connectionMode, network);
		mNetwork = network;
	}
	
	@Override
	public BaseNetwork getNetwork() {
		return mNetwork;
	}
	
	public void setDisableNetwork(boolean bool) {
		mDisableNetwork = bool;
	}
	
	public boolean disablenetwork() {
		return mDisableNetwork;
	}
}
