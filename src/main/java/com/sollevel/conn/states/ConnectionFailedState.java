/*
 * Closes out a failed connection attempt. onEnter picks a path by payload type; an unrecognized
 * payload is only logged. An association failure follows a fixed order: record end time and status
 * in the inherited accumulator, demote the network, map the failure reason to a connection status,
 * possibly bump the base session id, and broadcast the status and result. It then may remove or
 * disable the OS network config, broadcasts DISCONNECTED and posts DisconnectDoneEvent. A pre-auth
 * payload records status and end time and broadcasts PRE_AUTH_RESULT_ACTION, then posts a
 * disconnect request or a walled-garden event depending on the pre-auth result.
 */
package com.sollevel.conn.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.AuthNetworkRecord;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.conn.events.DisconnectRequestEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.extras.LoginFailedExtras;
import com.sollevel.conn.payload.AssociationFailedPayload;
import com.sollevel.conn.payload.PreAuthActionPayload;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumPreAuthAction;
import com.sollevel.data.UserPref;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.OMPayload;
import com.sollevel.util.TimeUtil;

public class ConnectionFailedState extends ConnectionState
{
	public ConnectionFailedState(ConnectionManagerSM connectionManagerSM) 
	{
		super("ConnectionFailedState", connectionManagerSM);
	}

	@Override
	public void onEnter()
	{
		// The base onEnter logs the payload's network properties when the payload is a
		// ConnectivityPayload.
		super.onEnter();
		Log.d(TAG, getName(), " enter");
		
		OMPayload payload = super.getPayload();
		// With no payload there is no network to report, so the flow still ends with a
		// DisconnectDoneEvent that carries a null network.
		if (payload == null)
		{
			Log.e(TAG, "null payload during ConnectionFailedState, will send disconnect done");
			super.postEvent(new DisconnectDoneEvent(mConnectionManagerSM.getConnectMode(), null));			
		}	
		else if (payload instanceof AssociationFailedPayload)
		{
			AssociationFailedPayload p = (AssociationFailedPayload) payload;
			processAssociationFailurePayload(p);
		}
		else if (payload instanceof PreAuthActionPayload)
		{
			PreAuthActionPayload p = (PreAuthActionPayload) payload;
			processPreAuthPayload(p);
		}
		else
		{
			// No event is posted on this branch, so this state produces no follow-up event for an
			// unrecognized payload.
			Log.e(TAG, "unknwon payload during ConnectionFailedState");
		}
	}

	/**
	 * An 802.1X network gets its status written twice, once under Authentication/X8021 and once at
	 * the top level, and skips the false-positive check. Any other access type gets the top-level
	 * status plus the pre-auth false-positive evaluation.
	 */
	protected void setAssociationFailedData(int reason, WiFiNetwork wn)
	{
		if (wn.getAccessType() ==  EnumAuthenticationMethod.X8021)
		{
			setAuthAccumulatorFor8021x(reason);	
			setAccumulatorData(reason);
		}
		else
		{
			setAccumulatorData(reason);
			super.evaluatePossibleFalsePositive(wn);
		}
	}

	private void setAccumulatorData(int reason) 
	{
		// The end time is stored twice, as a formatted time string and as epoch milliseconds.
		String time = TimeUtil.getCurrentTime();
		super.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", time));
		super.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
		// Connection status 0 is stored with the failure reason as its status code. The base
		// setConnectionStatus also adds that code under the connectionFlow child.
		super.setConnectionStatus(Integer.parseInt("0"),reason);
	}

	protected void processAssociationFailurePayload(AssociationFailedPayload p)
	{
		int failureCode = p.getFailureCode();
		WiFiNetwork wn = (WiFiNetwork) p.getNetwork();
		EnumConnectionMode connectMode = p.getConnectionMode();

		//set up accumulator
		setAssociationFailedData(failureCode, wn);
		// The DEMOTE record event goes out before the status mapping, so it is sent for every
		// association failure whatever the reason.
		recordConnectionEvent(wn, ConnectionManagerSM.Action.DEMOTE);
		
		// map failure reason to connection status
		EnumConnectionStatus connStatus = null;
		// Reasons without a case fall to the generic CONNECTION_FAILED. For example,
		// FAILED_TO_OBTAIN_IP becomes IP_CONFIG_FAILED and EAP_CERTIFICATE_FAILURE becomes
		// CERTIFICATE_EXPIRED.
		switch (p.getAssociationFailureReason())
		{
		case ASSOCIATION_FAILED:
			connStatus = EnumConnectionStatus.ASSOCIATION_FAILED;
			break;
		case FAILED_TO_OBTAIN_IP:
			connStatus = EnumConnectionStatus.IP_CONFIG_FAILED;
			break;
		case EAP_CERTIFICATE_FAILURE:
			connStatus = EnumConnectionStatus.CERTIFICATE_EXPIRED;
			break;
		case EAP_AUTHENTICATION_FAILURE:
			connStatus = EnumConnectionStatus.LOGIN_FAILED;
			break;
		case WIFI_KEY_INVALID:
			connStatus = EnumConnectionStatus.WIFI_KEY_INVALID;
			break;
		default:
			connStatus = EnumConnectionStatus.CONNECTION_FAILED;
			break;
		}

		// Increment base session if user/auto conn or login failed
		if (connectMode == EnumConnectionMode.AUTO_CONN || connectMode == EnumConnectionMode.USER_CONN || connStatus == EnumConnectionStatus.LOGIN_FAILED)
		{
			// This block runs for user or auto connections, and also for a login failure in any
			// mode. With no current auth record the method stays Unknown, which still counts as
			// non-802.1X and increments the base session id. An 802.1X record skips the increment
			// but still gets the session id added below.
			EnumAuthenticationMethod authMethod = EnumAuthenticationMethod.Unknown;
			AuthNetworkRecord authRecord = wn.getCurrentAuthRecord();
			if (authRecord != null)
				authMethod = authRecord.getAuthMethod();
			
			if (authMethod != EnumAuthenticationMethod.X8021)
			{
				mConnectionManagerSM.incrementBaseSessionId(wn.getCurrentAuthRecord());
			}

			// add base session id and con flow to accumulator
			OMAccumulator accumulator = super.getAccumulator();
			// Without an accumulator the session id is simply not recorded; the broadcasts below
			// still happen.
			if (accumulator != null)
			{
				OMAccumulator connectionFlow = accumulator.getAccumulator("connectionFlow");
				ConnectionAccumulatorHelper.getInstance(mAppContext).addSessionId(getAccumulator(), connectionFlow, mConnectionManagerSM.getCurrentSessionId());
			}
		}

		// broadcast the connection status
		if (connStatus == EnumConnectionStatus.LOGIN_FAILED)
		{
			Log.i(TAG, "login failed for 8021x ");
			// also indicate if autologin is set
			UserPref userpref = UserPref.getInstance(mAppContext);
			// autoLogin is true only when preferences say credentials were auto-assigned and this
			// attempt's credentials did not come from the API. For example, auto-assigned with API
			// credentials gives false.
			boolean credentialsProvided = p.IsCredFromApi();
			boolean autoLogin = false;
			if (userpref.isAutoAssignedCredentials() && !credentialsProvided)
				autoLogin = true;

			// Only LOGIN_FAILED carries extras; every other status is broadcast with none.
			LoginFailedExtras extras = new LoginFailedExtras(true, autoLogin, null);
			broadcastConnectionEvent(connStatus, wn, failureCode, extras);
		}
		else
			broadcastConnectionEvent(connStatus, wn, failureCode);
			
		// The result event always reports CONNECTION_FAILED, whatever specific status was mapped
		// above. It goes through broadcast, while connection events use broadcastOnMainThread.
		broadcastConnectionResultEvent(EnumConnectionStatus.CONNECTION_FAILED, wn, failureCode);

		WifiStateMachine wsm = super.getWifiSM();
		
		// If the connect is a client initiated connection i.e. user/auto connect
		if (mConnectionManagerSM.isClientInitiatedConnection())
		{
			// remove the wifi nw config on the OS when allowed
			if (mConnectionManagerSM.removeNetworkConfigAllowed(wn))
			{
				// A missing WiFi state machine silently skips the config cleanup.
				if (wsm != null)
					wsm.removeNetworkConfigOrDisable(wn);
			}
			// otherwise, on an invalid wifi key, disable the network config
			else if (connStatus == EnumConnectionStatus.WIFI_KEY_INVALID)
			{
				if (wsm != null)
				{
					// The network is disabled only when config removal is not allowed and the key
					// was invalid. Other failures leave the OS config untouched.
					wsm.disableNetwork(wn);
				}
			}			
		}
		
		// DISCONNECTED is broadcast only after the failure status and the result, and
		// DisconnectDoneEvent is posted last.
		broadcastConnectionEvent(EnumConnectionStatus.DISCONNECTED, wn, failureCode);
		super.postEvent(new DisconnectDoneEvent(mConnectionManagerSM.getConnectMode(), wn));
	}

	private void setAuthAccumulatorFor8021x(int reason)
	{
		// Writes only into existing children: the Authentication node and its method node named by
		// X8021's toString, as setupAuthenticationAccumulator builds them. If either is absent,
		// nothing is recorded here.
		OMAccumulator authAccumulator = mAccumulator.getAccumulator("Authentication");
		String time;

		if (authAccumulator != null)
		{
			OMAccumulator accumulator = authAccumulator.getAccumulator(EnumAuthenticationMethod.X8021.toString());
			if (accumulator != null)
			{
				setConnectionStatus(accumulator,Integer.parseInt("0"),reason);
				time = TimeUtil.getCurrentTime();
				accumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", time));
				accumulator.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
			}
		}
	}
	
	private void sendWalledGardenEvent(WiFiNetwork connectedNw, EnumConnectionMode connectMode, boolean captivePortal)
	{
		// The captive-portal flag comes from the caller, unlike the two-argument variant, which
		// always marks the network as behind a captive portal.
		WalledGardenEvent event = new WalledGardenEvent(connectMode, connectedNw, captivePortal);
		event.setAccumulator(mAccumulator);
		super.postEvent(event);		
	}

	private void processPreAuthPayload(PreAuthActionPayload p) 
	{
		EnumPreAuthAction preAuthResult = p.getPreAuthResult();
		WiFiNetwork wn = (WiFiNetwork) p.getNetwork();
		// Only OS-driven or uninitialized connections get a new base session id here. User and
		// auto connections keep their current one.
		if(p.getConnectionMode() == EnumConnectionMode.OS_CONN || p.getConnectionMode() == EnumConnectionMode.UNINITIALIZED)
		{
			mConnectionManagerSM.incrementBaseSessionId(wn.getCurrentAuthRecord());

			// add base session id and con flow to accumulator
			OMAccumulator connectionFlow = super.getAccumulator().getAccumulator("connectionFlow");

			String sessionId = mConnectionManagerSM.getCurrentSessionId();
							ConnectionAccumulatorHelper.getInstance(mAppContext).addSessionId(getAccumulator(), connectionFlow, sessionId);
		}
		// Every pre-auth outcome records status 0 with the fixed code 23009.
		super.setConnectionStatus(0, 23009);
		super.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
		super.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
		// The broadcast happens before the pre-auth action is acted on, so listeners see
		// PRE_AUTH_RESULT_ACTION before any disconnect or walled-garden event.
		broadcastConnectionEvent(EnumConnectionStatus.PRE_AUTH_RESULT_ACTION, p.getNetwork());
		
		// Results other than DISCONNECT and ASSOCIATE post no event, leaving the state machine
		// waiting on whatever else arrives.
		if (preAuthResult == EnumPreAuthAction.DISCONNECT)
		{
			recordConnectionEvent(wn, ConnectionManagerSM.Action.DISABLE);
			sendDisconnectRequestEvent(p.getConnectionMode(), wn);
		}
		else if (preAuthResult == EnumPreAuthAction.ASSOCIATE)
			sendWalledGardenEvent(wn, p.getConnectionMode());
	}
	
	private void sendWalledGardenEvent(WiFiNetwork connectedNw, EnumConnectionMode connectMode)
	{
		// The event carries this state's accumulator and is always flagged as behind a captive
		// portal.
		WalledGardenEvent event = new WalledGardenEvent(connectMode, connectedNw);
		event.setAccumulator(mAccumulator);
		event.setBehindCaptivePortal(true);
		super.postEvent(event);			
	}

	private void sendDisconnectRequestEvent(EnumConnectionMode connectMode, WiFiNetwork wn)
	{
		DisconnectRequestEvent dsEvent = new DisconnectRequestEvent(connectMode, wn);
		// The disconnect request carries this state's accumulator along with the connection mode
		// and network.
		dsEvent.setAccumulator(mAccumulator);
		super.postEvent(dsEvent);		
	}
}
