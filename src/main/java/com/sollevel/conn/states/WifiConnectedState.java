/*
 * Runs when Wi-Fi reaches the connected state. onEnter passes the WifiConnectedPayload to
 * processConnected, which does its steps in a fixed order. First it uploads stored failed session
 * records. For open access networks whose status code is neither inherited nor personal, it also
 * starts an authentication request tied to the current session ID. It then records the status code
 * and end times on the state's accumulator, and on the 802.1X authentication accumulator after an
 * EAP success. Last come the connected, connectivity and point-of-interest broadcasts and the
 * promote record.
 */
package com.sollevel.conn.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.payload.WifiConnectedPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.oaa.OpenAccessAuthenticator;
import com.sollevel.oaa.util.OAAUtil;
import com.sollevel.util.TimeUtil;

/**
 * When wifi is connected to the reported network,
 * this state is entered
 */
public class WifiConnectedState extends ConnectionState

{
	/**
	 * @param connectionManagerSM
	 */
	public WifiConnectedState(ConnectionManagerSM connectionManagerSM)
	{
		super("WifiConnectedState",connectionManagerSM);
	}
	
	@Override
	public void onEnter()
	{
		super.onEnter();
		WifiConnectedPayload wcPayload = (WifiConnectedPayload)getPayload();
		// A null payload ends entry here, so no accumulator entries, broadcasts or connection
		// record are made for this entry.
		if(wcPayload == null)
		{
			Log.e(TAG, "received null payload in wificonnected state");
			return;
		}
		processConnected(wcPayload);
	}
	
	/**
	 * Perform the desired actions when we're connected
	 */
	protected void processConnected(WifiConnectedPayload wcPayload)
	{
		WiFiNetwork network = (WiFiNetwork)wcPayload.getNetwork();
		int statusCode = wcPayload.getConnectionStatusCode();

        OpenAccessAuthenticator.getInstance(mAppContext).uploadFailedSessionRecords();

		// start OAA auth for OA networks after a connected event
		if(statusCode != ErrorCode.INHERITED_CONNECTION && 
				statusCode != ErrorCode.PERSONAL_CONNECTION && 
				OAAUtil.isOpenAccess(network.getCurrentAuthRecord()))
		{
            // initiate OAA authentication
            OpenAccessAuthenticator.getInstance(mAppContext).performAuthRequest(network, mConnectionManagerSM.getCurrentSessionId());
		}				
		
		// record the connection status on the 802.1X authentication accumulator as well
		if (statusCode == ErrorCode.EAP_AUTHENTICATION_SUCCESS &&
				super.getAccumulator().getAccumulator("Authentication") != null &&
				super.getAccumulator().getAccumulator("Authentication").getAccumulator(EnumAuthenticationMethod.X8021.toString()) != null)
		{
            // The same lookup as in the condition above, which has already shown that both
            // accumulator levels exist.
            OMAccumulator acc = super.getAccumulator().getAccumulator("Authentication").getAccumulator(EnumAuthenticationMethod.X8021.toString());
			setConnectionStatus(acc, 1, statusCode);
			acc.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
			acc.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
		}
		
		Object extras = wcPayload.getExtra();		
		
		// The same statusCode goes on the accumulator and on both broadcasts below, so listeners
		// and the logged record carry one code.
		super.setConnectionStatus(1, statusCode);
		super.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
		super.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
		
		broadcastConnectionEvent(EnumConnectionStatus.CONNECTED, network, statusCode, extras);
		broadcastConnectionResultEvent(EnumConnectionStatus.CONNECTED, network, statusCode);
		
		mConnectionManagerSM.broadcastPoiUpdateEvent(network);

		// ONLINE here pairs with the DISCONNECTED connectivity state broadcast by the
		// walled-garden and disconnected states.
		EventCenter.getInstance().broadcast(new OMConnectivityEvent(EnumConnectionState.ONLINE, 
				"wifi"));
		
		recordConnectionEvent(network, ConnectionManagerSM.Action.PROMOTE);
	}

}
