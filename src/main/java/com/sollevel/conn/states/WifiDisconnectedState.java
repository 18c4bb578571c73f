/*
 * Runs when Wi-Fi reaches the disconnected state. For open access networks it first collects a
 * session stop record for the current session. processDisconnected then resets the network's auth
 * record iteration, broadcasts the disconnected connection, connectivity and result events, and
 * posts a DisconnectDoneEvent to the state machine.
 */
package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.oaa.OpenAccessAuthenticator;
import com.sollevel.oaa.util.OAAUtil;

/**
 * Entered when the Wifi is disconnected
 */
public class WifiDisconnectedState extends ConnectionState
{
	/**
	 * @param connectionManagerSM
	 */
	public WifiDisconnectedState(ConnectionManagerSM connectionManagerSM)
	{
		super("WifiDisconnectedState", connectionManagerSM);
	}
	
	/**
	 * Enter function for WifiDisconnectedState
	 */
	@Override
	public void onEnter()
	{
		super.onEnter();
		Log.d(TAG, getName(), " enter");
		DisconnectPayload dPayload = (DisconnectPayload)getPayload();
		// A null payload still posts the done event, with a null network, but skips record
		// collection and every broadcast.
		if(dPayload == null)
		{
			Log.e(TAG, "received null payload instance during wifi disconnected state");
			super.postEvent(new DisconnectDoneEvent(mConnectionManagerSM.getConnectMode(), null));
			return;
		}
		WiFiNetwork network = (WiFiNetwork)dPayload.getNetwork();
		
		//collecting the session record.
		if(OAAUtil.isOpenAccess(network.getCurrentAuthRecord()))
		{
			OpenAccessAuthenticator.getInstance(mAppContext).collectSessionStopRecord(network, mConnectionManagerSM.getCurrentSessionId(),true);
		}
		
		processDisconnected(dPayload);
	}
	
	/**
	 * Process the disconnected event
	 */
	protected void processDisconnected(DisconnectPayload dPayload)
	{
		WiFiNetwork network = (WiFiNetwork)dPayload.getNetwork();
		network.resetAuthRecordIteration();
		// broadcast the event
		broadcastConnectionEvent(EnumConnectionStatus.DISCONNECTED, network);

		EventCenter.getInstance().broadcast(new OMConnectivityEvent(EnumConnectionState.DISCONNECTED, 
				"wifi"));
		
		broadcastConnectionResultEvent(EnumConnectionStatus.DISCONNECTED, network, 0);	
		
		// Posted last, after all broadcasts, using the connection manager's current connect mode.
		super.postEvent(new DisconnectDoneEvent(mConnectionManagerSM.getConnectMode(), network));
	}
}
