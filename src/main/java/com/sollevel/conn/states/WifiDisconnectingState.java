package com.sollevel.conn.states;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.WifiDisconnectedEvent;
import com.sollevel.conn.payload.DisconnectPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.conn.wlan.payload.WifiLinkPayload;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.oaa.OpenAccessAuthenticator;
import com.sollevel.oaa.util.OAAUtil;
import com.sollevel.statemachine.OMPayload;

/**
 * Entered when we start disconnecting
 */
public class WifiDisconnectingState extends ConnectionState
{
	/**
	 * @param connectionManagerSM
	 */
	public WifiDisconnectingState(ConnectionManagerSM connectionManagerSM)
	{
		super("WifiDisconnectingState", connectionManagerSM);
	}
	
	/**
	 * Enter function for WifiDisconnectingState
	 */
	@Override
	public void onEnter()
	{
		super.onEnter();
		Log.d(TAG, getName(), " enter");
		OMPayload payload = super.getPayload();
		if(payload == null)
		{
			Log.e(TAG, "received null payload during disconnection start");
			return;
		}
		
		if(payload instanceof DisconnectPayload)
			// issue command to disconnect
			disassociate((DisconnectPayload)payload);
		else if (payload instanceof WifiLinkPayload)
		{
			// the link payload carries no connection mode, so take it from the connection manager
			Log.i(TAG, "received WifiLinkPayload for WifiDisconnectingState, will get connection mode from ConnMgr");
			WifiLinkPayload wlPayload = (WifiLinkPayload) payload;
			sendWifiDisconnectedEvent(wlPayload.getWifiNetwork(), mConnectionManagerSM.getConnectMode());
		}
		else
		{
			Log.e(TAG, "received unknown payload " + payload.getClass().getSimpleName() + " during connection initiation");
		}

	}
	
	/**
	 * Disconnect from current reported network
	 */
	private void disassociate(DisconnectPayload dPayload)
	{
		WifiStateMachine wifistateMachine = super.getWifiSM();
		WiFiNetwork network = (WiFiNetwork)dPayload.getNetwork();


		broadcastConnectionEvent(EnumConnectionStatus.DISCONNECTING, network);

		//collecting the session record.
		if(OAAUtil.isOpenAccess(network.getCurrentAuthRecord()))
		{
			OpenAccessAuthenticator.getInstance(mAppContext).collectSessionStopRecord(network, mConnectionManagerSM.getCurrentSessionId(),false);
		}
		
		// The config is removed only while connected or connecting and only when the manager
		// allows it; otherwise a plain disconnect is issued instead.
		if(wifistateMachine.isConnectedOrConnecting() && 
				mConnectionManagerSM.removeNetworkConfigAllowed(network))
		{
			// remove the network config
			wifistateMachine.removeNetworkConfigOrDisable(network);
		}
		else
		{
			// disconnect from the current network
			Log.i(TAG, "disconnecting from current network");
			wifistateMachine.disconnect();
		}
		// disable the network if the disconnect request asks for it
		if (dPayload.disablenetwork())
		{
			wifistateMachine.disableNetwork(network);			
		}
	}
	
	@Override
	public void onTimeout()
	{
		super.onTimeout();
		OMPayload payload = super.getPayload();
		if(payload == null)
		{
			Log.e(TAG, "received null payload during disconnection start");
			return;
		}
		
		// A timeout with a WifiLinkPayload does nothing, because that path already sent its event
		// in onEnter.
		if (payload instanceof DisconnectPayload)
		{
			// no disconnect notification arrived in time, proceed as disconnected
			sendWifiDisconnectedEvent((WiFiNetwork)((DisconnectPayload)payload).getNetwork(), mConnectionManagerSM.getConnectMode());
		}
	}
		
	protected void sendWifiDisconnectedEvent(WiFiNetwork cnw, EnumConnectionMode cmode)
	{
		//collecting the session record.
		if(OAAUtil.isOpenAccess(cnw.getCurrentAuthRecord()))
		{
			OpenAccessAuthenticator.getInstance(mAppContext).collectSessionStopRecord(cnw, mConnectionManagerSM.getCurrentSessionId(),true);
		}

		WifiDisconnectedEvent event = new WifiDisconnectedEvent(cnw, cmode);
		event.setAccumulator(mAccumulator);
		super.postEvent(event);
	}
}
