/*
 * Reports a failed AmIOn check for a network and connection mode, with a flag that tells a timeout
 * apart from other failures.
 */
package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.constants.EnumConnectionMode;

/**
 * The payload received when AmION get failed
 */
public class AmIOnFailedPayload extends ConnectivityPayload
{
	private boolean mIsTimeout = false;
	
	public AmIOnFailedPayload(boolean isTimeout, EnumConnectionMode connectionMode, BaseNetwork network)
	{
		super(connectionMode, network);
		mIsTimeout = isTimeout;
	}
	
	public boolean isTimeout()
	{
		return mIsTimeout;
	}
	
	/**
	 * Lets the timeout flag change after construction.
	 */
	public void setIsTimeout(boolean bTimeout)
	{
		mIsTimeout = bTimeout;
	}
}
