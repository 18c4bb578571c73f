package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.statemachine.OMPayload;

/**
 * This is the base class for all the connectivity payload classes. It defines
 * two common attributes among various payload items. E.g. connectionMode and Network
 */
public class ConnectivityPayload extends OMPayload {
	/**
	 * Set once in the constructor and never reassigned. Subclasses read these fields directly
	 * instead of going through the getters.
	 */
	protected final BaseNetwork mNetwork;
	protected final EnumConnectionMode mConnectionMode;

	public ConnectivityPayload(EnumConnectionMode connectionMode, BaseNetwork network) {
		mNetwork = network;
		mConnectionMode = connectionMode;
	}
	
	public EnumConnectionMode getConnectionMode() {
		return mConnectionMode;
	}
	
	public BaseNetwork getNetwork() {
		return mNetwork;
	}

}
