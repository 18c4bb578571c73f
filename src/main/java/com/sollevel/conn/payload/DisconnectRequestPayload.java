package com.sollevel.conn.payload;

import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.constants.EnumConnectionMode;

/**
 * payload used when disconnection request received. The WifiStateMachine is included in
 * payload so Connection state machine can determine which WLAN state machine to send disconnection request to.
 * 
 */
public class DisconnectRequestPayload extends ConnectivityPayload {

	/**
	 * The WLAN state machine that the disconnect request must be routed to. It may differ per
	 * request, so it is carried here rather than looked up.
	 */
	protected final WifiStateMachine mWifiSM;
	
	public DisconnectRequestPayload(EnumConnectionMode connectionMode, WifiStateMachine wifiSM, BaseNetwork network) {
		super(connectionMode, network);
		mWifiSM = wifiSM;
	}
	
	public WifiStateMachine getWifiSM() {
		return mWifiSM;
	}
}
