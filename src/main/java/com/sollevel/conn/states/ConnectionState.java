/*
 * Base for the connection manager's states, giving them shared helpers over the connection state
 * machine and the inherited accumulator tree. Entering any state logs the payload's network
 * properties. Broadcast helpers stamp each connection or result event with the machine's current
 * connect mode, the accumulator, and the current and base session ids before sending it through
 * EventCenter. Accumulator helpers write status codes, false-positive codes, per-method
 * Authentication nodes and login nodes under connectionFlow. Login outcomes are persisted on a
 * background thread with an expiry chosen per authentication method and result code.
 */
package com.sollevel.conn.states;

import android.location.Location;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.AuthNetworkRecord;
import com.sollevel.auth.AuthRecordList;
import com.sollevel.conn.BaseNetwork;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.conn.database.LoginHistoryDbCreator;
import com.sollevel.conn.database.entity.LoginHistory;
import com.sollevel.conn.extras.AssociationExtras;
import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.conn.util.NetworkUtil;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.conn.wlan.WifiStateMachine;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.data.inflightv2.EnumServiceCategory;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectionEvent;
import com.sollevel.events.OMConnectionResultEvent;
import com.sollevel.events.OMISEELAuthEvent;
import com.sollevel.events.OMRecordConnectionEvent;
import com.sollevel.osplugin.location.util.GeoHash;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.util.Constants;
import com.sollevel.util.DozeUtil;
import com.sollevel.util.Log;

import java.util.List;

public abstract class ConnectionState extends AbstractState 
{
	/**
	 * The owning connection state machine, also passed to the superclass. It is the source of the
	 * connect mode, session ids, WiFi state machine and executor.
	 */
	ConnectionManagerSM mConnectionManagerSM;

	public ConnectionState(String name, ConnectionManagerSM state) 
	{
		super(name,state);
		mConnectionManagerSM = state;
	}

	@Override
	public void onEnter() 
	{
		super.onEnter();
		printNetworkProperties();
	}

	/**
	 * All broadcastConnectionEvent overloads funnel into _broadcastConnectionEvent. This one
	 * defaults the reason to 0 and the extras to null.
	 */
	protected final void broadcastConnectionEvent(EnumConnectionStatus connectionStatus, BaseNetwork connectedNw)
	{
		_broadcastConnectionEvent(connectionStatus, connectedNw, 0, null);
	}

	protected final void broadcastConnectionEvent(EnumConnectionStatus connectionStatus, BaseNetwork connectedNw, int wifiFailReason)
	{
		_broadcastConnectionEvent(connectionStatus, connectedNw, wifiFailReason, null);
	}
	
	/**
	 * Static, so it uses no state fields. It sends a record event for the network with the given
	 * action and a null third argument.
	 */
	protected final static void recordConnectionEvent(WiFiNetwork wn, ConnectionManagerSM.Action a)
	{
		OMRecordConnectionEvent e = new OMRecordConnectionEvent(wn, a, null);
		EventCenter.getInstance().broadcast(e);
	}
	
	protected final void broadcastISeelAuthEvent(String username, String password, boolean setCredentials)
	{
		OMISEELAuthEvent   e = new OMISEELAuthEvent(username, password, setCredentials);
		EventCenter.getInstance().broadcast(e);
	}
	
	
	protected final void broadcastConnectionEvent(EnumConnectionStatus connectionStatus, BaseNetwork connectedNw, int wifiDisconnectReason, Object extras)
	{
		_broadcastConnectionEvent(connectionStatus, connectedNw, wifiDisconnectReason, extras);		
	}
	
	void _broadcastConnectionEvent(EnumConnectionStatus connectionStatus, BaseNetwork connectedNw, int wifiDisconnectReason, Object extras)
	{
		// The mode is read from the state machine at broadcast time, not taken from the payload.
		EnumConnectionMode connectMode = mConnectionManagerSM.getConnectMode();
		
		if (connectedNw == null)
		{
			// A null network throws only at log level VERBOSE; at other levels the event is still
			// broadcast with a null network.
			if (Log.getLogLevel() == android.util.Log.VERBOSE) // only throw at log level VERBOSE, otherwise pass along
				throw new NullPointerException(" network is null while broadcasting: " + connectionStatus);
		}
		else
			connectedNw.setConnectionStatus(connectionStatus);
		// The network's own status is updated before the event is built. The event snapshots the
		// accumulator reference and both session ids as they are right now.
		OMConnectionEvent connEvt = new OMConnectionEvent(connectionStatus, connectedNw, connectMode, wifiDisconnectReason, 
				getAccumulator(), mConnectionManagerSM.getCurrentSessionId(), mConnectionManagerSM.getBaseSessionId(), extras);
		EventCenter.getInstance().broadcastOnMainThread(connEvt);
	}

	protected final void broadcastConnectionResultEvent(EnumConnectionStatus connectionStatus, BaseNetwork connectedNw, int wifiFailReason)
	{
		_broadcastConnectionResultEvent(connectionStatus, connectedNw, wifiFailReason, null);
	}

	protected final void broadcastConnectionResultEvent(EnumConnectionStatus connectionStatus, BaseNetwork connectedNw, int wifiFailReason, Object extras)
	{
		_broadcastConnectionResultEvent(connectionStatus, connectedNw, wifiFailReason, extras);	
	}

	void _broadcastConnectionResultEvent(EnumConnectionStatus connectionStatus, BaseNetwork connectedNw, int wifiFailReason, Object extras)
	{
		EnumConnectionMode connectMode = mConnectionManagerSM.getConnectMode();
		
		// Built like the connection event but without touching the network's status. It is sent
		// with broadcast rather than broadcastOnMainThread.
		OMConnectionResultEvent resultEvt = new OMConnectionResultEvent(connectionStatus, connectedNw, connectMode, wifiFailReason, 
				getAccumulator(), mConnectionManagerSM.getCurrentSessionId(), mConnectionManagerSM.getBaseSessionId(), extras);
		EventCenter.getInstance().broadcast(resultEvt);
	}
	
	protected final NetworkTransportHelper getNetworkTransportHelper()
	{
		return NetworkTransportHelper.getInstance(mAppContext);
	}
	
	protected final WifiStateMachine getWifiSM()
	{
		return mConnectionManagerSM.getWifiSM();
	}
	
	protected void setConnectionStatus(int connStatus,int reason)
	{
		setConnectionStatus(super.getAccumulator(),connStatus,reason);
		
	}
	
	/**
	 * A null accumulator is ignored. connectionStatus and connectionStatusCode are written with
	 * updateLeafAccumulator, while the same code leaf object is put under connectionFlow with
	 * addLeafAccumulator, and only if that child exists.
	 */
	protected void setConnectionStatus(OMAccumulator acc, int connStatus,int reason)
	{
		OMAccumulator connectionFlowAcc = null;
		if (acc != null)
		{
			acc.updateLeafAccumulator(new OMLeafAccumulator("connectionStatus", Integer.toString(connStatus)));
			OMLeafAccumulator statusCodeAccumulator = new OMLeafAccumulator("connectionStatusCode", Integer.toString(reason));
			acc.updateLeafAccumulator(statusCodeAccumulator);
			connectionFlowAcc = getConnectionFlowAccumulator(acc);
			if (connectionFlowAcc != null)
				connectionFlowAcc.addLeafAccumulator(statusCodeAccumulator);
		}
	}
	
	OMAccumulator getConnectionFlowAccumulator(OMAccumulator parent)
	{
		// Returns null when the parent has no connectionFlow child. Both callers in this class
		// check for that.
		return parent.getAccumulator("connectionFlow");
	}
	
	/**
	 * Only networks that support authentication and are blacklisted in pre-auth are flagged. They
	 * get setSendFalsePositiveRecord(true) plus the location-class and false-positive codes on the
	 * accumulator.
	 */
	public void evaluatePossibleFalsePositive(WiFiNetwork network) 
	{
		if (!network.supportsAuthentication())
			return;
		else if (network.isBlackListedInPreAuth())
		{
			network.setSendFalsePositiveRecord(true);
			// add the loc chk and false positive reason codes
			setPossibleFalsePositiveCode(
					ErrorCode.FALSE_POSITIVE_lOC_CLASS,
					ErrorCode.FALSE_POSITIVE_CLASS_PREAUTH);
		}
	}

	protected void setPossibleFalsePositiveCode(int locationCheckFailureReason,int falsePositiveReason) 
	{
		// Both codes go onto the current top-level accumulator as decimal strings.
		super.addLeafAccumulator(new OMLeafAccumulator("locClass", Integer.toString(locationCheckFailureReason)));
		super.addLeafAccumulator(new OMLeafAccumulator("conn_fp_reasoncode", Integer.toString(falsePositiveReason)));
	}	
	
	public void execute(Runnable r)
	{
		// Runnables run on whatever executor the state machine provides, not on the caller's
		// thread.
		mConnectionManagerSM.execute(r);
	}

	/**
	 * Any exception while reading or logging the payload is caught and logged, so a bad payload
	 * cannot abort onEnter.
	 */
	private void printNetworkProperties()
	{
		try
		{
			if (getPayload() instanceof ConnectivityPayload)
			{
				ConnectivityPayload cp = (ConnectivityPayload) getPayload();
				BaseNetwork baseNetwork = cp.getNetwork();
				if (baseNetwork instanceof WiFiNetwork)
					com.sollevel.jsonlog.connection.Log.i(TAG, "Network properties : ", ((WiFiNetwork)baseNetwork).getLogString());
				else if (baseNetwork instanceof MdsNetwork)
					com.sollevel.jsonlog.connection.Log.i(TAG, "Mobile network properties : ", baseNetwork.toString());
			}
			else
			 com.sollevel.jsonlog.connection.Log.i(TAG, "Wrong payload type");
		}
		catch(Exception e)
		{
			com.sollevel.jsonlog.connection.Log.e(TAG, "error while printing network properties");
			com.sollevel.jsonlog.connection.Log.e(TAG, e.getMessage());
		}
	}
	
	boolean isInflightConfigAvailable(AuthService service)
	{
		// Inflight config counts as available only when the service exists and exposes a
		// ServiceStatus API.
		return service != null && service.getApi(EnumServiceCategory.ServiceStatus) != null;
	}

	boolean isClientInitiatedConnection(EnumConnectionMode connectMode)
	{
		// Decided from the passed mode alone: only AUTO_CONN and USER_CONN count as
		// client-initiated.
		return (connectMode == EnumConnectionMode.AUTO_CONN || connectMode == EnumConnectionMode.USER_CONN);
	}
	
	/**
	 * check and return true if the network has an auth record with the requested auth method
	 * @param wfn the network whose auth records are checked
	 * @param requestedAuthMethod the auth method to look for
	 * @return true if a matching auth record is found
	 */	
	boolean hasAuthMethod(WiFiNetwork wfn, EnumAuthenticationMethod requestedAuthMethod)
	{
		// Stays false for a null record list, an empty list, or when only null records are
		// present. The loop stops at the first match.
		boolean supported = false;
		AuthRecordList autRcdLst = wfn.getAuthRecords();

		if (autRcdLst != null)
		{
			List<AuthNetworkRecord> rcdList = autRcdLst.getAllRecords();
			if (rcdList != null && rcdList.size() > 0)
			{
				for(AuthNetworkRecord authRec: rcdList)
				{
					// skip invalid records
					if (authRec == null)
						continue;
					EnumAuthenticationMethod authRecMethod = authRec.getAuthMethod();
					if (authRecMethod == requestedAuthMethod)
					{
						supported = true;
						break;
					}
				}
			}
		}
		
		return supported;
	}

	// most of the parameters of the generic authentication accumulator can be set here
	// callee can add method specific accumulators as it wishes
	// Returns the method level accumulator so that more entries can be added to it
	OMAccumulator setupAuthenticationAccumulator(AuthNetworkRecord authRec, String naiString, String srlzdAuthData)
	{
		// The current accumulator must be non-null. The Authentication node is reused if present,
		// but a new method-level child is added on every call. A null auth record names it Other
		// and skips the directoryId, accessProcedure and authMethod leaves.
		OMAccumulator current = getAccumulator();

		//setup authentication parent accumulator
		OMAccumulator auth = current.getAccumulator("Authentication");
		if (auth == null)
		{
			auth = new OMAccumulator("Authentication");
			current.addAccumulator(auth);
		}

		EnumAuthenticationMethod method1 = EnumAuthenticationMethod.Other;
		if (authRec != null)	method1 = authRec.getAuthMethod();

		String name = method1.toString();

		//setup authentication/method accumulator
		OMAccumulator authMethodLevelAcc = new OMAccumulator(name);
		auth.addAccumulator(authMethodLevelAcc);

		String time = Long.toString(System.currentTimeMillis());
		authMethodLevelAcc.addLeafAccumulator(new OMLeafAccumulator("loginStartTimeMillis", time));

		// add NAI string 
		authMethodLevelAcc.addLeafAccumulator(new OMLeafAccumulator("NAIString", naiString));
		if (authRec != null) 
		{
			authMethodLevelAcc.addLeafAccumulator(new OMLeafAccumulator("directoryId", authRec.getDirId()));
		}

		// The serialized auth data is stored under the key sessionId.
		authMethodLevelAcc.addLeafAccumulator(new OMLeafAccumulator("sessionId", srlzdAuthData));

		if (authRec != null) 
		{
			IpassNwRecord nwRec = authRec.getNwRecord();
			if (nwRec != null)
			{
				String authMethod = authRec.getNwRecord().getAuthMethod(); 
				String accessProcedure = authRec.getNwRecord().getAccessProcedure();
				// For 802.1X, authMethod becomes the enum name and accessProcedure becomes the EAP
				// protocol when an EAP config exists. Otherwise both come straight from the
				// network record.
				if (method1 == EnumAuthenticationMethod.X8021) 
				{					
					IpassNwRecord.EapConfig eapConfig =  authRec.getNwRecord().getEapConfig();
					authMethod = method1.toString(); 
					if (eapConfig != null)
					{
						accessProcedure = eapConfig.getProtocol();
					}
				}
				authMethodLevelAcc.addLeafAccumulator(new OMLeafAccumulator("accessProcedure", accessProcedure));
				authMethodLevelAcc.addLeafAccumulator(new OMLeafAccumulator("authMethod", authMethod));
			}

		}
		return authMethodLevelAcc;
	}

	boolean isDozing()
	{
		return  DozeUtil.isDozing(mAppContext);
	}
	
	boolean isStandBy()
	{
		return  DozeUtil.isStandByMode(mAppContext);
	}

	AssociationExtras getAssociationExtras(boolean captivePortalDetectionEnabled)
	{
		AssociationExtras extras = new AssociationExtras();
		extras.setCaptivePortalCapability(captivePortalDetectionEnabled);
		
		return extras;

	}
	
	/**
	 * Adds a fresh login child under connectionFlow on every call and returns it. It returns null
	 * without writing anything when connectionFlow is missing. accessProcedure is null when there
	 * is no record or network record.
	 */
	OMAccumulator setupLoginInfoAccumulator(AuthNetworkRecord rec, String sessionId)
	{
		// add the login accumulator under the connection flow
		OMAccumulator connectionFlowAcc = getConnectionFlowAccumulator(getAccumulator());		
		String authAccessProcedure = null;

		if (connectionFlowAcc != null)
		{
			OMAccumulator loginRootAcc = new OMAccumulator("login");
			connectionFlowAcc.addAccumulator(loginRootAcc);

			//add the sessionID
			OMLeafAccumulator seessionLeafAcc = new OMLeafAccumulator("sessionId",sessionId);
			loginRootAcc.addLeafAccumulator(seessionLeafAcc);

			if (rec != null && rec.getNwRecord() != null)
			{
				authAccessProcedure = rec.getNwRecord().getAuthMethod(); // authMethod is recorded as the access procedure
			}

			OMLeafAccumulator accessProcedure = new OMLeafAccumulator("accessProcedure", authAccessProcedure);
			loginRootAcc.addLeafAccumulator(accessProcedure);
			return loginRootAcc;
		}
		return null;
	}
	
	void insertHistory(final Location themisLoc, final Location clientLoc, final EnumAuthenticationMethod authMethod, final int failureCode, final String ssid)
	{
		// The work runs on a new thread, so the database write and maintenance never block the
		// state machine.
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				long now = System.currentTimeMillis();
				long ttl = getLoginHistoryTTL(authMethod, failureCode, now);
				LoginHistoryDbCreator loginHistoryDbCreator = LoginHistoryDbCreator.getInstance(mAppContext);

				// A ttl of 0 means the outcome is not kept, so no row is inserted. Maintenance
				// still runs either way.
				if (ttl != 0)
				{

					// Client hash goes in slot 0 and the other location's hash in slot 1, matching
					// the LoginHistory constructor argument order.
					String[] locHash = getLocHash(clientLoc, themisLoc);

					LoginHistory loginHistory = new LoginHistory(ssid,  NetworkUtil.getAccessProcedure(authMethod),
							now, ttl, failureCode, locHash[0], locHash[1]);
					com.sollevel.jsonlog.connection.Log.i(TAG, "LoginHistory = ", loginHistory);
					loginHistoryDbCreator.getDb().getLoginHistoryDao().insertHistory(loginHistory);
				}
				loginHistoryDbCreator.performMaintenance();
			}
		});
		t.start();
	}
	
	// returns the client location hash at index 0 and the themis location hash at index 1
	private String[] getLocHash(Location clientLoc, Location themisLoc)
	{
		String[] locHash = new String[2];
		locHash[0] = "";
		locHash[1] = "";

		try
		{			
			if (clientLoc != null)
			{
				// The geohash is 6 characters long. A null location keeps its slot at the initial
				// value.
				locHash[0] = GeoHash.getGeoHashString(clientLoc.getLatitude(), clientLoc.getLongitude(), 6);
			}
			if (themisLoc != null)
			{
				locHash[1] = GeoHash.getGeoHashString(themisLoc.getLatitude(), themisLoc.getLongitude(), 6);
			}
		}
		catch(Exception e)
		{
			// An exception leaves any slot not yet filled at its initial value; the array is still
			// returned.
			com.sollevel.jsonlog.connection.Log.e(TAG, e.getMessage());
		}
		return locHash;

	}
	
	/**
	 * Returns an absolute expiry time, now plus a duration, or 0 when the method and code are not
	 * kept. For example, with now=1000 a DS_LOGIN_FAILED gives 1000+7776000000=7776001000, while a
	 * GIS code matching no listed value and below ERRORCODE_9XXXXXX gives 0.
	 */
	long getLoginHistoryTTL(EnumAuthenticationMethod method, int failureCode, long now)
	{
		long ttl = 0;
		// method must be non-null, since switching on a null enum throws NullPointerException.
		// Methods without a case, such as X8021, always get 0.
		switch(method)
		{
		case GIS: 	
		case GC: 
		case CG:
		case FLT2:
		{
			// Codes at or above ERRORCODE_9XXXXXX are kept for the same TTL as the listed codes.
			if (failureCode == ErrorCode.GIS_CONNECTION_SUCCESS || failureCode == ErrorCode.GIS_ALREADY_LOGGED_IN || failureCode >= Constants.ERRORCODE_9XXXXXX)
			{
				ttl = now+259200000L; // 3 day TTL
			}
			break;		
		}
		case FLT1:
		{
			if (failureCode == ErrorCode.FLT1_LOGIN_SUCCESS || failureCode == ErrorCode.FLT1_DEVICE_ALREADY_ACTIVATED || failureCode >= Constants.ERRORCODE_9XXXXXX)
			{
				ttl = now+259200000L; // 3 day TTL
			}
			break;		
		}
		case DS: 
		{
			// DS only matches exact codes. Unlike the other methods, DS codes at or above
			// ERRORCODE_9XXXXXX are not kept.
			if (failureCode == ErrorCode.DS_LOGIN_SUCCEEDED)
			{
				ttl = now+2592000000L;  // 30 day TTL
			}
			else  if (failureCode == ErrorCode.DS_LOGIN_NOT_REQUIRED)
			{
				ttl = now+7776000000L;  // 90 day TTL
			}
			else  if (failureCode == ErrorCode.DS_LOGIN_FAILED)
			{
				ttl = now+7776000000L;  // 90 day TTL
			}
			break;		
		}
		case FHIS2:
		{
			if (failureCode == ErrorCode.FHIS2_ID_LOGIN_SUCCEEDED || failureCode == ErrorCode.FHIS2_SSID_LOGIN_SUCCEEDED 
					|| failureCode == ErrorCode.FHIS2_PROBE_LOGIN_SUCCEEDED || failureCode >= Constants.ERRORCODE_9XXXXXX)
				ttl = now+2592000000L;  // 30 day TTL
			else  if (failureCode == ErrorCode.FHIS2_OPEN_ACCESS_NETWORK || failureCode == ErrorCode.FHIS2_LOGIN_FAILED || failureCode == ErrorCode.FHIS2_PROBE_LOGIN_FAILED
					|| failureCode == ErrorCode.FHIS2_ID_LOGIN_FAILED || failureCode == ErrorCode.FHIS2_SSID_LOGIN_FAILED)
			{
				ttl = now+7776000000L;  // 90 day TTL
			}
			break;		
		}
		default: break;
		}
		return ttl;
	}
}
