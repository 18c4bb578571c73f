/*
 * Carries a connection mode and an MdsNetwork as a connectivity payload; both go unchanged to the
 * base constructor, which stores them.
 */
package com.sollevel.conn.mds.payload;

import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.constants.EnumConnectionMode;

public class MdsNetworkPayload extends ConnectivityPayload
{
	public MdsNetworkPayload(EnumConnectionMode connectionMode, MdsNetwork network)
	{
		super(connectionMode, network);		
	}
}
