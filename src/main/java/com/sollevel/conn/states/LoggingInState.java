/*
 * Runs a captive-network login for the Wi-Fi network carried in the state's LoginPayload and turns
 * the result into a single success or failure event. On entry it picks the next enabled auth
 * record, asks for roaming consent first when needed, and starts the authenticator that matches
 * the record's method. The matching on…AuthNotification callback then maps that method's response
 * codes to success or to handleLoginFailure. A failure may first trigger a connectivity (AmIOn)
 * test, which can turn it into a success. Otherwise it fails over to the next enabled record, so
 * the attempt loops through login again. A LoginFailedEvent is posted only when no further attempt
 * starts; mFailoverErrorList and mError carry the state shared across these asynchronous steps.
 */
package com.sollevel.conn.states;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollevel.accumulator.AbstractAccumulator;
import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.auth.AuthNetworkRecord;
import com.sollevel.auth.BaseLoginInfo;
import com.sollevel.auth.CaptchaNotification;
import com.sollevel.auth.IAuthenticator;
import com.sollevel.auth.ixvirio.DSAuthNotification;
import com.sollevel.auth.fhis.FHISAuthNotification;
import com.sollevel.auth.fhis.FhisLoginInfo;
import com.sollevel.auth.fhis.data.FHIS2DBHelper;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.auth.fhis2.FHIS2AuthNotification;
import com.sollevel.auth.fhis2.FHIS2LoginData;
import com.sollevel.auth.flt1.FLT1AuthNotification;
import com.sollevel.auth.flt1.FLT1LoginInfo;
import com.sollevel.auth.flt2.FLT2AuthNotification;
import com.sollevel.auth.flt2.IFLT2Authenticator;
import com.sollevel.auth.gis.GISAuthenticator;
import com.sollevel.auth.gis.GisAuthNotification;
import com.sollevel.auth.gis.GisLoginInfo;
import com.sollevel.auth.gis.IGisAuthenticator;
import com.sollevel.auth.prp.PRPAuthNotification;
import com.sollevel.auth.prp.PRPLoginData;
import com.sollevel.cmpolicy.CMPolicyManager;
import com.sollevel.cmpolicy.TimeoutPolicy;
import com.sollevel.conn.AuthenticatorFactory;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.conn.events.LoginFailedEvent;
import com.sollevel.conn.events.LoginSuccessEvent;
import com.sollevel.conn.payload.AmIOnResult;
import com.sollevel.conn.payload.LoginPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.data.Config;
import com.sollevel.data.IpassNwRecord;
import com.sollevel.data.LogoutStore;
import com.sollevel.data.UserPref;
import com.sollevel.data.inflightv2.AuthService;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMFalsePositiveEvent;
import com.sollevel.events.OMLoginEvent;
import com.sollevel.events.OMPreLoginEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.net.http.HttpResponse;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.Constants;
import com.sollevel.util.StringUtil;
import com.sollevel.visibility.AppVisibilityHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class LoggingInState extends AuthenticationState
{
	/**
	 * Last failure code passed to handleLoginFailure, kept so the asynchronous AmIOn callback can
	 * report it as a success or continue the failure with it.
	 */
	private int mError;
	/**
	 * Request id handed to TestAmIOn.testConnection in performAmIonTest.
	 */
	private final int REQUEST_ID = 11;
	/**
	 * Error codes of attempts that failed but led to a further attempt; attached to the final
	 * success or failure event, and recreated empty on every onEnter.
	 */
	private List<Integer> mFailoverErrorList;
	/**
	 * Listener waiting for the user's roaming answer; at most one is subscribed at a time, and
	 * onExit removes it so a late answer cannot start a login.
	 */
	private BroadcastReceiver mRoamingConsentReceiver;
	
	public LoggingInState(ConnectionManagerSM cmSM)
	{
		super("LoggingInState", cmSM);
	}
	
	/**
	 * OnEnter is called when the Logging in state is entered. During the entry process we should
	 * attempt to perform a login against the underlying network. In order to perform login we 
	 * require the user credentials and also the network record.
	 */
	@Override
	public void onEnter() {
		// The list is recreated before any early return, so the failure paths below never see a
		// null or stale list.
		super.onEnter();
		
		mFailoverErrorList = new ArrayList<Integer>();
		LoginPayload payload = (LoginPayload)super.getPayload();
		if (payload == null) {
			Log.e(TAG, "received null LoginPayload, will not initiate login");
			return;
		}
		// canProceedForLogin posts the NO_AUTHENTICATION_RECORDS failure itself, so returning here
		// needs no further event.
		if (!canProceedForLogin(payload))
		{
			Log.e(TAG, "cannot proceed to login");
			return;
		}	
		WiFiNetwork wiFiNetwork = (WiFiNetwork)payload.getNetwork(); 

		// LOGGING_IN is broadcast before the trace is added and the authenticator is started, so
		// listeners see the status before any auth notification can arrive.
		broadcastConnectionEvent(EnumConnectionStatus.LOGGING_IN, wiFiNetwork);
		addDiagnosticsAuthenticationTrace(wiFiNetwork);
		processLogin(payload);
	}
	
	@Override
	public void onExit() {
		// An answer arriving after the state is left would otherwise still run login on a state
		// that is no longer active.
		if (mRoamingConsentReceiver != null)
		{
			EventCenter.getInstance().unsubscribe(mRoamingConsentReceiver);
			mRoamingConsentReceiver = null;
		}
		super.onExit();
	}
	
	/**
	 * Performs login operation.
	 * @param payload
	 */
	private void processLogin(LoginPayload payload)
	{
		// Each call to getNextEnabledAuthRecord takes the next enabled record, so repeated calls
		// (here and in performFailover) step through the network's records in order.
		WiFiNetwork wiFiNetwork = (WiFiNetwork)payload.getNetwork(); 
		if (wiFiNetwork.hasNextEnabledAuthRecord())
		{
			AuthNetworkRecord record = wiFiNetwork.getNextEnabledAuthRecord();
			// The user-probe flag follows the record just chosen and is reset for records that are
			// not user probes, so a previous record's setting never leaks into this attempt.
			if (record.isThemisUserProbe())
			{
				wiFiNetwork.setUserProbeEnabled(true);
			}
			else
			{
				wiFiNetwork.setUserProbeEnabled(false);
			}
			
			// Roaming consent is asked at most once per network: once the alert was shown, login
			// goes straight ahead. While consent is pending, login is deferred to the receiver set
			// up in getUserConsentForRoaming.
			if (!wiFiNetwork.isRoamingAlertShown() && CMPolicyManager.getInstance().isRoaming(wiFiNetwork))
				getUserConsentForRoaming(wiFiNetwork);
			else
			{
				AmIOnResult amIOnResult = payload.getAmIOnResult();
				login(
						amIOnResult.getHttpResponse(), 
						amIOnResult.getConfigResponse(), 
						payload.getConnectionMode(), 
						record);
			}
		}
		else
		{
			Log.i(TAG, "Cannot login as there are no authentication records for authentication");
			// Zero failed attempts is reported, since no record was ever tried.
			boolean credsFromApi = isCredsFromApi(payload);
			sendLoginFailedEvent((WiFiNetwork)payload.getNetwork(), EnumAuthenticationMethod.Other, payload.getConnectionMode(), 
					ErrorCode.NO_AUTHENTICATION_RECORDS, 0, credsFromApi);
		}
	}
	
	/**
	 * Performs login on the network using the authenticator for the record's auth method.
	 * @param amIOnResponse - information obtained from AmIOn test.
	 * @param settingsReponse
	 * @param connectionMode - passed around to identify whether the connection ended up being user initiated or background.
	 * @param record - the authentication network record used for login.
	 */
	protected void login(HttpResponse amIOnResponse, String settingsReponse, 
							EnumConnectionMode connectionMode, AuthNetworkRecord record)
	{
		LoginPayload payload = (LoginPayload)super.getPayload();
		WiFiNetwork wiFiNetwork = (WiFiNetwork)payload.getNetwork();

		ArrayList<AmIOnEntry> amIOnList = payload.getAmIonList(); 
		// The network's record is switched to this auth record before credentials are built, so
		// every later lookup on wiFiNetwork refers to the record being tried.
		wiFiNetwork.setNetworkRecord(record.getNwRecord());
		
		EnumAuthenticationMethod authMethod = record.getAuthMethod();
 		Credentials credentials = payload.getCredentials();
 		if (credentials != null)
 		{
 			boolean isCredsFromAPI = credentials.isCredentialsFromAPI();
 			// Credentials supplied through the API get an empty session id. For other credentials
 			// a new session id is taken from the state machine and used for the credential lookup,
 			// the accumulators and the authenticator.
 			final String currSession = !isCredsFromAPI ? 
 					mConnectionManagerSM.updateSessionId(record) : "";
 			HashMap<String, String> authCredentials = new HashMap<String, String>();
 			String eelPublicKey = payload.getISEELPublicKey();
 			String eelKeyVersion = payload.getISEELKeyVersion();
 			String eelAlgorithm = payload.getISEELAlgorithm();
 			
 			// getAuthCreds fills authCredentials; the user name is always read from its "NAI"
 			// entry. The password comes from that map only for non-API credentials, and from the
 			// caller's Credentials otherwise.
 			boolean validCredentials = mConnectionManagerSM.getAuthCreds(record, currSession, credentials, authCredentials,eelPublicKey,eelKeyVersion,eelAlgorithm);
 			String userName = authCredentials.get("NAI");
 			String password =  !isCredsFromAPI ? 
 					authCredentials.get("PASSWORD") : credentials.getPassword();
 			
 			// The empty-credential check applies only to networks that need a user name and
 			// password. For example, an API login with an empty password on such a network stops
 			// here with EMPTY_CREDENTIALS_FAILURE, which can still lead to an AmIOn test or
 			// failover.
 			if (wiFiNetwork.requiresUsernamePassword() && (!validCredentials || StringUtil.isNullOrEmpty(password) || StringUtil.isNullOrEmpty(userName)))
 			{
 				Log.e(TAG, "UserName or Password is empty, cannot proceed with authentication");
 				setConnectionStatus(0, ErrorCode.EMPTY_CREDENTIALS_FAILURE);
 				handleLoginFailure(ErrorCode.EMPTY_CREDENTIALS_FAILURE, false);
 				return;
 			}
			
 			IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator(authMethod, mAppContext);
 			if (authenticator == null)
 			{
 				Log.e(TAG, "Authenticator is null!! AuthMethod = ", authMethod);
 				return;
 			}

 			// The connection-flow accumulator is attached only when the authentication accumulator
 			// exists, so the authenticator gets either both or neither.
 			OMAccumulator accumulator = super.setupAuthenticationAccumulator(record, userName, currSession);
 			OMAccumulator connectionflowAccumulator = super.setupLoginInfoAccumulator(record, currSession);
 			if (accumulator != null)
 			{
 				authenticator.setAccumulator(accumulator);
 				authenticator.setConnectionFlowAccumulator(connectionflowAccumulator);
 			}
 				
 			printLoginStart(currSession);
 			
 			// Each method gets its own login-info object. GIS, GC, CG and FLT2 share the GIS path,
 			// while FHIS, FHIS2, DS, FLT1 and PRP1 build method-specific data. Any other method is
 			// only logged and starts nothing.
 			switch (authMethod) {
 			case GIS:
 			case GC:
 			case CG:	
 			case FLT2:
 				{
 					GisLoginInfo gisLoginInfo = new GisLoginInfo(
 						wiFiNetwork.getSSID(), 
 						amIOnResponse, 
 						settingsReponse, 
 						userName, 
 						password, 
 						amIOnList);
 					// The captcha endpoints come from the payload so that the authenticator can
 					// raise captcha notifications, which onCaptchaNotification turns into status
 					// broadcasts.
 					gisLoginInfo.setCaptchaRequestApi(payload.getCaptchaRequestApi());
 					gisLoginInfo.setCaptchaValidateApi(payload.getCaptchaValidateApi());
 					// The dynamic-password flag is set only for non-API credentials on records
 					// whose password mode is DynPwd.
 					authenticator.setUserCreds(userName, 
 							password, 
 							(!isCredsFromAPI && (record.getNwPasswordMode() == IpassNwRecord.EnumNwPasswordMode.DynPwd)));
 					// Retries inside the authenticator are turned off on this path; further
 					// attempts go through performFailover instead.
 					authenticator.setAuthRetryEnabled(false);
 					authenticator.setSessionId(currSession);
 					
 					TimeoutPolicy.Timeout timeout = CMPolicyManager.getInstance().getTimeout(wiFiNetwork.mSsid, TimeoutPolicy.Type.AUTH_POST_CRED);
 					String[] tlsList = CMPolicyManager.getInstance().getTLSProtocols(wiFiNetwork.mSsid);
 					boolean secureLogin = Config.getInstance(mAppContext).allowedInSecureLogin(
 							wiFiNetwork.mSsid);
 					// The policy timeout is applied only when one exists for this SSID; otherwise
 					// the authenticator keeps its own timeout.
 					if (timeout != null)
						authenticator.setAuthTimeout(timeout.getDefaultTimeout());
 					authenticator.setTLSProtocols(tlsList);
 					Log.i(TAG, "allowedInSecureLogin: ", secureLogin);
 					authenticator.setAllowedInSecureLogin(secureLogin);
 					
 					// Only FLT2 authenticators are told whether a caller is present, whether the
 					// app is in the foreground and whether the user started the connection.
 					if (authenticator instanceof IFLT2Authenticator)
 					{
 						((IFLT2Authenticator)authenticator).setForegroundInfo(AppVisibilityHelper.isCallerPresent(), 
 							AppVisibilityHelper.isAppInForeground(), 
 							payload.getConnectionMode() == EnumConnectionMode.USER_CONN);
 					}
 					
 					authenticator.login(gisLoginInfo);
 					Log.i(TAG, String.format("initiated login for network=%s with method: %s",
 							wiFiNetwork.getSSID(), authMethod));
 				}
 				break;
 				
 			case FHIS:
 				// Login data from the payload is reused when present; its SSID and BSSID are
 				// always replaced with the current network's values.
 				FhisLoginData fhisLoginData = payload.getFhisLoginData();
 				if (fhisLoginData == null)
 					fhisLoginData = new FhisLoginData();
 				
 				fhisLoginData.setSsid(wiFiNetwork.getSSID());
 				fhisLoginData.setBssid(wiFiNetwork.getBSSID());
 				
 				FhisLoginInfo fhisLoginInfo = new FhisLoginInfo(fhisLoginData, amIOnList);
 				authenticator.login(fhisLoginInfo);
 				Log.i(TAG, String.format("initiated login for network=%s with method: %s",
 						wiFiNetwork.getSSID(), authMethod));
 				break;
 				
 			case FHIS2:
 				FHIS2LoginData loginData = new FHIS2LoginData(wiFiNetwork.getSSID());
 				List configs = new LinkedList();
 				// Configs are chosen in order: stored configs by blob id, then configs matched by
 				// SSID when wildcard use is on, otherwise a curation fallback. Without any network
 				// record the config list stays empty and the curation flag is not set here.
 				if (wiFiNetwork.mNwRec != null)
 				{
 					IpassNwRecord.FHIS2AuthConfig authConfig = wiFiNetwork.mNwRec.getFHIS2AuthConfig();
 					if (authConfig != null)
 					{
 						if (authConfig.getBlobIds().size() > 0)
 						{
 							configs.addAll(FHIS2DBHelper.getInstance(mAppContext).createConfigByID(
 									authConfig.getBlobIds())
 							);
 						}
 						else if (authConfig.useWildcard())
 						{
 							configs.addAll(FHIS2DBHelper.getInstance(mAppContext).createConfigBySSID(
 									wiFiNetwork.getSSID())
 							);
 						}
 						else
 						{
 							Log.e(TAG, "Falling back to curation because of config error!!");
 							loginData.curationFallback = true;
 						}
 					}
 					else
 						loginData.curationFallback = true;
 				}
 				loginData.configs.addAll(configs);
 				
 				authenticator.login(loginData);
 				
 				Log.i(TAG, String.format("Initiated login for network = %s with authMethod = %s", 
 						wiFiNetwork.getSSID(), authMethod));
 				break;
 			case DS:
 				// The DS authenticator may retry by itself only when the network has exactly one
 				// auth record, since then there is no other record to fail over to.
 				boolean isAuthRetryEnabled = (wiFiNetwork.getAuthRecords().size() == 1);
 				BaseLoginInfo baseLoginInfo = new  BaseLoginInfo(amIOnResponse, amIOnList);
 				authenticator.setAuthRetryEnabled(isAuthRetryEnabled);
 				authenticator.login(baseLoginInfo);
 				Log.i(TAG, String.format("initiated login for network=%s with method: %s",
 						wiFiNetwork.getSSID(), authMethod));
 				break;
 			case FLT1:
 				AuthService.Api activateDeviceApi = payload.getInflightAuthApi();
 				// Without an activate-device URL, FLT1 login cannot start. It is reported as
 				// failure FLT1_ACTIVATE_DEVICE_URL_UNAVAILABLE, which may still lead to an AmIOn
 				// test or failover.
 				if (activateDeviceApi == null || StringUtil.isNullOrEmpty(activateDeviceApi.url))
 				{
 					Log.e(TAG, "flt1 activate device url not found");
 					handleLoginFailure(ErrorCode.FLT1_ACTIVATE_DEVICE_URL_UNAVAILABLE, false);
 					break;
 				}
 				
 				FLT1LoginInfo flt1LoginInfo = new FLT1LoginInfo(activateDeviceApi, payload.getInflightAuthCheckApi());
 				// Unlike the GIS path, FLT1 and PRP1 set the dynamic-password flag from the
 				// record's password mode alone, whether or not the credentials came from the API.
 				authenticator.setUserCreds(userName, 
 	 					password, 
 	 					(record.getNwPasswordMode() == IpassNwRecord.EnumNwPasswordMode.DynPwd));
 				authenticator.login(flt1LoginInfo);
 				
 				break;
 			case PRP1:
 				authenticator.setUserCreds(userName, 
 	 					password, 
 	 					(record.getNwPasswordMode() == IpassNwRecord.EnumNwPasswordMode.DynPwd));
 	 			
 				// PRP1 reads its auth configs from the network's current auth record rather than
 				// from the record parameter.
 				PRPLoginData prpLoginInfo = new PRPLoginData(
 						wiFiNetwork.getSSID(),
 						wiFiNetwork.getCurrentAuthRecord().getNwRecord().getPRPAuthConfigs());
 				prpLoginInfo.flightInfoApi = payload.getFlightInfoApi();
 				authenticator.login(prpLoginInfo);
 				break;
 			default:
 				Log.e(TAG, String.format("invalid login call for Network=%s with method: %s",
 						wiFiNetwork.getSSID(), authMethod));
 				break;
 			}
 		}
 		else
 		{
 			// With no credentials nothing is started and no login event is posted from here.
 			Log.e(TAG, "Creds are null!!");
 		}
	}
	
	/**
	 * Subscribes for the login answer first and only then broadcasts OMPreLoginEvent, so an answer
	 * cannot arrive before the receiver is in place. Any earlier receiver is removed first.
	 */
	private void getUserConsentForRoaming(final WiFiNetwork nw)
	{
		if (mRoamingConsentReceiver != null)
			EventCenter.getInstance().unsubscribe(mRoamingConsentReceiver);
		EventCenter.getInstance().subscribe(
				OMLoginEvent.class, 
				mRoamingConsentReceiver = new BroadcastReceiver() {
			
			public void onReceive(Context context, Intent intent) {
				// The receiver removes itself on the first answer, so one consent request starts
				// at most one login.
				EventCenter.getInstance().unsubscribe(this);
				// The field is cleared only if it still points to this receiver; a newer request
				// may already have replaced it.
				if (mRoamingConsentReceiver == this)
					mRoamingConsentReceiver = null;
				
				// Login runs through execute on the state's own executor. It is skipped if the
				// state was left while the user was deciding.
				execute(new Runnable() {
					public void run() {
						if (!isActive())
							return;
						LoginPayload payload = (LoginPayload)getPayload();
						AmIOnResult amIOnResult = payload.getAmIOnResult();
						login(
								amIOnResult.getHttpResponse(), 
								amIOnResult.getConfigResponse(), 
								payload.getConnectionMode(), 
								nw.getCurrentAuthRecord());
					}});
			}});
		
		EventCenter.getInstance().broadcastOnMainThread(new OMPreLoginEvent(nw, mConnectionManagerSM.getConnectMode()));
	}
	
	/**
	 * Records the auth method, directory id and the first AmIOn entry's user agent as an
	 * "AuthTrace" accumulator. With an empty AmIOn list the user agent is an empty string.
	 */
	protected void addDiagnosticsAuthenticationTrace(WiFiNetwork network)
	{
		ArrayList<AmIOnEntry> amIOnList = getAmIOnList();
		String userAgent = "";
		if (amIOnList.size() > 0)
			userAgent = amIOnList.get(0).getUserAgent();
		
		OMAccumulator authAccumulator = new OMAccumulator("AuthTrace");
		authAccumulator.addLeafAccumulator(new OMLeafAccumulator("AuthMethod", network.getAuthMethod()));
		authAccumulator.addLeafAccumulator(new OMLeafAccumulator("DirID", network.getDirID()));
		authAccumulator.addLeafAccumulator(new OMLeafAccumulator("UserAgent", userAgent));
		super.addAccumulator(authAccumulator);
	}
	
	protected void onGisAuthNotification(GisAuthNotification gisAuthNotification)
	{
		if (gisAuthNotification == null)
		{
			Log.e(TAG, "received null gis auth notification during login");
			return;
		}
		int responseCode = gisAuthNotification.getResponseCode();
		Log.i(TAG, String.format("received GIS response code=%d", responseCode));
		// The end of the login is logged for every GIS response, including failures, before the
		// code is examined.
		printLoginEnd(mConnectionManagerSM.getCurrentSessionId());
		// Codes above ERRORCODE_9XXXXXX are success codes built by getSuccessErrorCode by putting a
		// 9 in front of the original code, so every one of them counts as a successful login.
		if (responseCode > Constants.ERRORCODE_9XXXXXX)
		{
			storeLogOutUrl();
			sendLoginSuccessEvent(responseCode);
		}
		else
		{
			// GIS_ALREADY_LOGGED_IN and GIS_CONNECTION_SUCCESS count as success and store the
			// logout URL. Every other code goes to handleLoginFailure, with the post-auth AmIOn
			// flag taken from the notification.
			switch (responseCode) {
				case ErrorCode.GIS_ALREADY_LOGGED_IN:	
				case ErrorCode.GIS_CONNECTION_SUCCESS:
					storeLogOutUrl();
					sendLoginSuccessEvent(responseCode);
					break;
				case ErrorCode.GIS_LOGIN_AUTH_REJECTED:
					// After the ISEEL failure is broadcast, GIS_LOGIN_AUTH_REJECTED falls through
					// to the normal failure handling.
					notifyISEELFailure(gisAuthNotification);
					// falls through
				default:
					handleLoginFailure(responseCode, gisAuthNotification.isPerformPostAuthAmIOn());
					break;
			}
		}
	}

	protected void onDSAuthNotification(DSAuthNotification dsAuthNotification)
	{
		if (dsAuthNotification == null)
		{
			Log.e(TAG, "received null Ixvirio auth notification during login");
			return;
		}
		int responseCode = dsAuthNotification.getResponseCode();
		Log.i(TAG, String.format("received Ixvirio code=%d", responseCode));
		// Code 106 carries terms and conditions and does not end the login, so no end log is
		// written for it.
		if (responseCode != 106)
			printLoginEnd(mConnectionManagerSM.getCurrentSessionId());
		// Codes 50–53 are success. 100 and any code without its own case map to DS failure codes.
		// 151 and the DS timeout are passed on as their own ErrorCode values; all failures go
		// through handleLoginFailure without forcing an AmIOn test.
		switch (responseCode)
		{
		// Good OK cases
		case 50:
		case 51:
		case 52:
		case 53:
			handleDSConnectOK();
			break;

		// TC Failure case
		case 106:
			HandleDSTCMsg(dsAuthNotification.getTCMsg());
			break;

		case 100:
			handleDSConnectFailure(ErrorCode.DS_LOGIN_FAILED);
			break;
			
		case 151:
			handleLoginFailure(ErrorCode.DS_NOT_REGISTERED_WITH_DS, false);
			break;
			
		case ErrorCode.DS_AUTHENICATION_TIMEOUT:
			handleLoginFailure(ErrorCode.DS_AUTHENICATION_TIMEOUT, false);
			break;
			
		default:
			// All other failure case
			handleDSConnectFailure(ErrorCode.DS_UNEXPECTED_ERROR);
			break;
		}
	}
	
	/**
	 * Both branches call handleLoginFailure with the given code and no forced AmIOn test.
	 */
	private void handleDSConnectFailure(int iErrorCodeReason)
	{
		if (iErrorCodeReason == ErrorCode.DS_LOGIN_FAILED)
			handleLoginFailure(iErrorCodeReason, false);
		else
			handleLoginFailure(iErrorCodeReason, false);
	}
	
	private void handleDSConnectOK()
	{
		sendLoginSuccessEvent(ErrorCode.DS_LOGIN_SUCCEEDED);
	}
	
	/**
	 * Logs the terms-and-conditions text, then hands it to handleNetworkTCMessage.
	 */
	private void HandleDSTCMsg(String sTCMessage)
	{
		Log.i(TAG, "TC Message=", sTCMessage);
		handleNetworkTCMessage(sTCMessage);
	}
	
	/**
	 * Stores the terms text on the network and broadcasts NEED_NETWORK_TC_ACCEPT with code 106. No
	 * success or failure event is posted here.
	 */
	private void handleNetworkTCMessage(String sTCMessage){
		LoginPayload payLoad = (LoginPayload)super.getPayload();
		WiFiNetwork network = (WiFiNetwork) payLoad.getNetwork();
		network.setTCMsg(sTCMessage);
		super.broadcastConnectionEvent(EnumConnectionStatus.NEED_NETWORK_TC_ACCEPT, network,
           	 106, sTCMessage); 
		
	}
	
	/**
	 * Captcha states only change the broadcast connection status; none of them posts a login
	 * success or failure event. Any state without its own case is broadcast as CAPTCHA_FAILED.
	 */
	protected void onCaptchaNotification(CaptchaNotification captchaNotification)
	{
		Log.i(TAG, "got CaptchaNotification, capthca state: " + captchaNotification.getCaptchaState());
		LoginPayload payload = (LoginPayload)super.getPayload();
		WiFiNetwork activeAuthNetwork = (WiFiNetwork)payload.getNetwork();

		CaptchaNotification.CaptchaState state = captchaNotification.getCaptchaState();
		switch (state) {
		case DisplayCaptcha:
			String captcha_url = captchaNotification.getCaptchaUrl();
			// A missing URL leaves any captcha URL already set on the network in place.
			if (captcha_url != null)
				activeAuthNetwork.setCaptchaURL(captcha_url);
			broadcastConnectionEvent(EnumConnectionStatus.CAPTCHA_PENDING, activeAuthNetwork);
			break;
		case CaptchaSuccess:
			broadcastConnectionEvent(EnumConnectionStatus.CAPTCHA_SUCCESS, activeAuthNetwork);
			break;
		case GatewayReject:
			broadcastConnectionEvent(EnumConnectionStatus.CAPTCHA_GATEWAY_REJECTED, activeAuthNetwork);
			break;
		case Timeout:
			broadcastConnectionEvent(EnumConnectionStatus.CAPTCHA_TIMEOUT, activeAuthNetwork);
			break;
		case CloseCaptchaLoginFail:
			broadcastConnectionEvent(EnumConnectionStatus.CAPTCHA_CLOSE_LOGIN_FAILED, activeAuthNetwork);
			break;
		default:
			broadcastConnectionEvent(EnumConnectionStatus.CAPTCHA_FAILED, activeAuthNetwork);
			break;
		}
	}
		
	/**
	 * Builds the success event with the current record's auth method and the failover error list
	 * collected so far. It also sets the user-probe success flag from that record.
	 */
	protected void sendLoginSuccessEvent(int errorCode) 
	{
		LoginPayload payload = (LoginPayload)super.getPayload();
		
		WiFiNetwork wiFiNetwork = (WiFiNetwork)payload.getNetwork();

		AuthNetworkRecord iPassRecord = wiFiNetwork.getCurrentAuthRecord();
		
		if (iPassRecord != null && iPassRecord.isThemisUserProbe())
		{
			wiFiNetwork.setUserProbSuccess(true);
		}
		else
		{
			wiFiNetwork.setUserProbSuccess(false);
		}
		
		boolean isCredsFromAPI = isCredsFromApi(payload);
		LoginSuccessEvent loginSuccessEvent = new LoginSuccessEvent(
				errorCode, 
				iPassRecord.getAuthMethod(), 
				payload.getConnectionMode(), 
				wiFiNetwork, 
				mFailoverErrorList,
                isCredsFromAPI) ;
		
		// The state's accumulator is attached so diagnostics travel with the event.
		loginSuccessEvent.setAccumulator(mAccumulator);
		super.postEvent(loginSuccessEvent);
	}
	
	/**
	 * Implemented to store the logout URL and the relevant SSID, this can later be used to log-out the user
	 */
	private void storeLogOutUrl() 
	{
		LoginPayload payload = (LoginPayload)super.getPayload();
		
		WiFiNetwork wiFiNetwork = (WiFiNetwork)payload.getNetwork();
		// The authenticator for the current method is fetched from the factory again; only GIS
		// authenticators expose a log-off URL, so other methods store nothing.
		IAuthenticator auth = AuthenticatorFactory.getAuthenticator(wiFiNetwork.getCurrentAuthRecord().getAuthMethod(), mAppContext);
		if (auth instanceof GISAuthenticator) {
			IGisAuthenticator gAuth = (IGisAuthenticator)auth;
			String logOutURL = gAuth.getLogOffURL();
			if (!StringUtil.isNullOrEmpty(logOutURL))
			{
				// The store is loaded before adding, so the new SSID entry is added to what was
				// saved before.
				LogoutStore logoutStore = new LogoutStore();
				logoutStore.load(mAppContext);
				logoutStore.add(wiFiNetwork.mSsid, logOutURL);
				Log.i(TAG, "stored logout url to the store successfully");
			}
			else
				Log.e(TAG, "logout URL is null/empty");
		}
	}
	
	private void notifyISEELFailure(GisAuthNotification notification)
	{
		LoginPayload payload = (LoginPayload)super.getPayload();
		WiFiNetwork network = (WiFiNetwork)payload.getNetwork();

		if(network != null)
		{
			AuthNetworkRecord authNwRecord = network.getCurrentAuthRecord();
			// The ISEEL failure is broadcast with a false result only when the current record
			// supports ISEEL auth, using the NAI and password carried by the notification.
			if(authNwRecord != null && authNwRecord.canDoISEELAuth(mAppContext))
			{
				broadcastISeelAuthEvent(notification.getNAIString(), notification.getPassword(), false);				
			}
		}
	}
	
	/**
	 * Each of the authentication states eventually handle login errors and error codes.
	 * The login failure might not always mean that the user was able to get on to the network.
	 * It might also mean false positive network or the connectivity test. After handling
	 * the errors or postAuthAmIon test the failover must be attempted if possible.
	 * @param errorCode
	 */
	private void handleLoginFailure(int errorCode, boolean performPostAuthAmIon)
	{
		mError = errorCode;
		LoginPayload payload = (LoginPayload)super.getPayload();
		WiFiNetwork wiFiNetwork = (WiFiNetwork)payload.getNetwork();
		String ssid = wiFiNetwork.getSSID();

		// When an AmIOn test is started, the outcome is decided later in TestAmIOnCallback, which
		// either reports success or calls proceedLoginFailure with mError.
		boolean doAmIon = checkAndPerformAmIon(ssid, errorCode, performPostAuthAmIon);

		if (doAmIon)
			return;
		
		proceedLoginFailure(errorCode);
	}
	
	/**
	 * Submits the broadcast of LoginFailed event if the failover is not possible.
	 * @param errorCode.
	 */
	private void proceedLoginFailure(int errorCode)
	{
		LoginPayload payload = (LoginPayload)super.getPayload();
		WiFiNetwork wiFiNetwork = (WiFiNetwork)payload.getNetwork();

		boolean shouldFailover = false;
		// canProceedForLogin is checked again because failover needs a current record. When there
		// is none it has already posted the failure, and the code below only adds the error to the
		// list.
		if (canProceedForLogin(payload))
		{
			// shouldFailover is true when no new attempt started, and only then is
			// LoginFailedEvent posted. For example, if a GIS record fails and no enabled record
			// remains, performFailover returns false and the failure event carries the list of
			// earlier codes.
			shouldFailover = !performFailover(errorCode);
		}
		
		if (shouldFailover)
		{
			sendLoginFailedEvent(wiFiNetwork, wiFiNetwork.getCurrentAuthRecord().getAuthMethod(), 
					payload.getConnectionMode(), errorCode, mFailoverErrorList,
					isCredsFromApi(payload));
		}
		else
			mFailoverErrorList.add(errorCode);
	}
	
	
	/**
	 * Returns false when the payload has no credentials.
	 */
	private boolean isCredsFromApi(LoginPayload payload){
		boolean isCredsFromAPI = false;
		Credentials credentials = payload.getCredentials();
		if (credentials != null)
			isCredsFromAPI = credentials.isCredentialsFromAPI();
		return isCredsFromAPI;
	}
	
	private boolean checkAndPerformAmIon(String ssid, int errorCode, boolean performPostAuthAmIon)
	{
		// A test is run when the authenticator asked for one or when the connection policy
		// requires one for this SSID and error code.
		boolean isAmIONRequired = performPostAuthAmIon || CMPolicyManager.getInstance().isAmIonRequired(ssid, errorCode);
		Log.i(TAG, "AmIon required after Login failed = ", isAmIONRequired, ", ErrorCode = ", errorCode);
		
		if (isAmIONRequired)
		{	
			performAmIonTest();
			return true;
		}
		return false;
	}
	
	/**
	 * Receives the result of the post-failure connectivity test. isActive is checked because the
	 * test may finish after the state has been left.
	 */
	private class TestAmIOnCallback implements TestAmIOn.IAmIOnCallback
	{

		public void onTestAmIOnCallback(TestAmIOn.INTERNET_STATUS inetStatus, int retires) {
			if (!isActive())
				return;
			if (inetStatus == TestAmIOn.INTERNET_STATUS.CONNECTED) 
			{
				Log.i(TAG, "Post login fail connectivity amIon result: CONNECTED");
				// If the device is online despite the failure, the code is turned into a success
				// code and the latest authentication accumulator is marked connected ("1") before
				// the success event.
				int statusCode = getSuccessErrorCode(mError);
				updateAuthAccumulator(statusCode, "1");
				sendLoginSuccessEvent(statusCode);
			}
			else
			{
				Log.i(TAG, "Post login fail connectivity amIon result: Not connected, proceeding with LoginFailure");
				proceedLoginFailure(mError);
			}
		}
	}
	
	private void performAmIonTest() {
		
		// A new tester and callback are created for each test. The request id and the value 10 are
		// passed to testConnection as they are.
		TestAmIOn testAmIOn = new TestAmIOn();
		testAmIOn.registerCallback(new TestAmIOnCallback());
        testAmIOn.testConnection(mAppContext, REQUEST_ID, 10);
	}

	/**
	 * Updates the last entry under the "Authentication" accumulator. When the root or that
	 * accumulator is missing or empty, nothing changes. Exceptions, such as a last entry that is
	 * not an OMAccumulator, are logged and swallowed.
	 */
	private void updateAuthAccumulator(int statusCode, String connStatus)
	{
		try {
			OMAccumulator omRootAccum = super.getAccumulator();
			if (omRootAccum == null)
				return;

			OMAccumulator omAuthAccum = omRootAccum.getAccumulator("Authentication");
			if (omAuthAccum != null)
			{
				OMAccumulator lastAuthAcc = null;
				List<AbstractAccumulator> authList = omAuthAccum.getList();
				if ((authList != null) && (authList.size() > 0))
				{
					lastAuthAcc = (OMAccumulator) authList.get(authList.size() - 1);
				}
				if (lastAuthAcc != null)
				{
					lastAuthAcc.updateValue("connectionStatusCode", String.valueOf(statusCode));
					lastAuthAcc.updateValue("connectionStatus", String.valueOf(connStatus));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Marks a failure code as a success after the post-failure AmIOn test finds the device online.
	 * It does this by putting a "9" in front of the code, so 17505 becomes 917505. Such codes pass
	 * the "> ERRORCODE_9XXXXXX" success check in onGisAuthNotification. A negative code, or one
	 * long enough to overflow an int, makes parseInt throw NumberFormatException.
	 */
	private int getSuccessErrorCode(int errorCode)
	{
		String s = "9" + String.valueOf(errorCode);
		return Integer.parseInt(s);
	}
	
	/**
	 * Tries to log in with the next enabled authentication record of the network.
	 * Returns true when a new login attempt was started.
	 */
	private boolean performFailover(int errorCode) {
		LoginPayload payload = (LoginPayload)super.getPayload();
		WiFiNetwork wiFiNetwork = (WiFiNetwork)payload.getNetwork();
		boolean success = false;
		
		// canFailover is checked first; for methods outside the GIS family it always allows
		// failover.
		if (canFailover(errorCode))
		{
			// For GIS_LOGIN_AUTH_REJECTED and GIS_ACA_CRED_AUTH_REJECTED the current record is not
			// skipped before the next enabled record is looked up.
			if (errorCode != ErrorCode.GIS_LOGIN_AUTH_REJECTED && 
				errorCode != ErrorCode.GIS_ACA_CRED_AUTH_REJECTED)
				wiFiNetwork.skipCurrentNwRecord();
			if (wiFiNetwork.hasNextEnabledAuthRecord())
			{
				AuthNetworkRecord iPassRecord = wiFiNetwork.getNextEnabledAuthRecord();
				// The password check uses the payload's own credentials, not the ones resolved by
				// getAuthCreds.
				String password = payload.getCredentials().getPassword();
				boolean isCredsFilled = true;
				// A record whose method needs a password is not tried with an empty password
				// unless dynamic-password auth is allowed. The attempt is then not counted, so the
				// caller posts the failure.
				if (requiresPassword(iPassRecord.getAuthMethod()) && 
						(password.length() == 0) && 
						!UserPref.getInstance(mAppContext).canDoDynamicPasswordAuth())
				{	
					Log.i(TAG, "Cannot failover as password is not populated..., aborting...");
					isCredsFilled = false;
				}
				
				if (isCredsFilled)
				{
					broadcastConnectionEvent(EnumConnectionStatus.LOGGING_IN, wiFiNetwork);
					// A new session id is taken for the failover record, so its diagnostics are
					// kept apart from the failed attempt.
					mConnectionManagerSM.incrementSessionId(iPassRecord);
	
					if (!wiFiNetwork.isRoamingAlertShown() && CMPolicyManager.getInstance().isRoaming(wiFiNetwork))
						getUserConsentForRoaming(wiFiNetwork);
					else
					{
						AmIOnResult amIOnResult = payload.getAmIOnResult();
						login(
								amIOnResult.getHttpResponse(), 
								amIOnResult.getConfigResponse(), 
								payload.getConnectionMode(), 
								iPassRecord);
					
					}
					// A failover counts as started even when it is only waiting for roaming
					// consent.
					success = true;
				}
			}
		}
		
		return success;
	}
	
	/**
	 * Lists the methods whose login sends a password. DS, FHIS and FHIS2 are not included, so they
	 * fail over even with an empty password.
	 */
	private boolean requiresPassword(EnumAuthenticationMethod authMethod)
	{
		return ((authMethod == EnumAuthenticationMethod.GIS) ||
				(authMethod == EnumAuthenticationMethod.GC) || 
				(authMethod == EnumAuthenticationMethod.CG) ||			
				(authMethod == EnumAuthenticationMethod.PRP1) || 
				(authMethod == EnumAuthenticationMethod.FLT2) || 
				(authMethod == EnumAuthenticationMethod.FLT1));
	}
	
	private boolean canFailover(int errorCode)
	{
		// The decision depends on the current record's method: only the GIS-family methods, FLT1
		// and PRP1, consult canHandleGISError.
		WiFiNetwork network = (WiFiNetwork) ((LoginPayload)super.getPayload()).getNetwork();
		EnumAuthenticationMethod authMethod = network.getCurrentAuthRecord().getAuthMethod();

		boolean canFailover = false;
		switch (authMethod)
		{
		case GIS:		
		case GC:
		case CG:
		case FLT2:
		case FLT1:
		case PRP1:
			if (canHandleGISError(errorCode))
				canFailover = false;
			else
				canFailover = true;
			break;
		default:
			canFailover = true;
			break;
		}

		return canFailover;
	}
	
	/**
	 * Returning true would block failover. In this class every branch returns false, so failover
	 * stays allowed. The false-positive codes also broadcast OMFalsePositiveEvent and mark the
	 * network.
	 */
	protected boolean canHandleGISError(int errorCode)
	{
		WiFiNetwork wiFiNetwork = (WiFiNetwork)((LoginPayload) super.getPayload()).getNetwork();
		switch (errorCode)
		{
		case ErrorCode.GIS_ACA_CRED_AUTH_REJECTED:	
			Log.i(TAG, "auth failed due to invalid credentials");
			return false;
			
		case ErrorCode.GIS_LOCATION_NOT_GIS_CAPABLE:
		case ErrorCode.GIS_SERVER_DISABLED:
			Log.i(TAG, "False postive network detected");
			
			// The BSSID is lower-cased for the false-positive event; a null BSSID is passed as
			// null.
			String bssid = wiFiNetwork.mBssid != null ? wiFiNetwork.mBssid.toLowerCase() : null;
			EventCenter.getInstance().broadcast(
					new OMFalsePositiveEvent(wiFiNetwork.mSsid, bssid));
			// The connection status and false-positive flags are set before failover continues, so
			// the next attempt and later reports see this network as a false positive.
			setConnectionStatus(0, errorCode);
			wiFiNetwork.setFalsePostiveNetwork(true);
			wiFiNetwork.setSendFalsePositiveRecord(true);
			
			setPossibleFalsePositiveCode(
			    					 ErrorCode.FALSE_POSITIVE_lOC_CLASS,
			    					 ErrorCode.FALSE_POSITIVE_CLASS_DYNAMIC);
			
			return false;

		case ErrorCode.GIS_LOGIN_AUTH_REJECTED:
			Log.i(TAG, "auth failed due to invalid credentials");
			return false;

		default:
			// any other error code still allows failover
			return false;
		}

	}

	/**
	 * Used before any record was tried, for example with zero attempts. It sends the field's
	 * failover list and passes the attempt count on to postEvent.
	 */
	protected void sendLoginFailedEvent(WiFiNetwork network, EnumAuthenticationMethod authMethod,
			EnumConnectionMode connectionMode, int error, int failedAttempts, boolean isCredsFromAPI) 
	{
		LoginFailedEvent loginFailedEvent = new LoginFailedEvent(
				error, 
				authMethod, 
				connectionMode, 
				network, 
				mFailoverErrorList, 
				isCredsFromAPI);
		loginFailedEvent.setAccumulator(mAccumulator);
        super.postEvent(loginFailedEvent, failedAttempts);
	}
	
	/**
	 * Used at the end of a failover chain; the caller passes the error list to attach.
	 */
	protected void sendLoginFailedEvent(WiFiNetwork network, EnumAuthenticationMethod authMethod,
			EnumConnectionMode connectionMode, int error, List<Integer> errorList, boolean isCredsFromAPI) 
	{
		LoginFailedEvent loginFailedEvent = new LoginFailedEvent(
				error, 
				authMethod, 
				connectionMode, 
				network, 
				errorList, 
				isCredsFromAPI);
		loginFailedEvent.setAccumulator(mAccumulator);
        super.postEvent(loginFailedEvent);
	}
	
	protected void onFHISAuthNotification(final FHISAuthNotification notification)
	{
		if (notification == null)
		{
			Log.e(TAG, "received null FHIS auth notification during login");
			return;
		}
		
		final int responseCode = notification.getResponseCode();
		Log.i(TAG, String.format("received FHIS code=%d", responseCode));
		// Any FHIS code that is not one of the four success codes goes to handleLoginFailure
		// without forcing an AmIOn test, though policy may still require one.
		switch (responseCode)
		{
		case ErrorCode.FHIS_LOGIN_SUCCEEDED:
		case ErrorCode.FHIS_SSID_DOES_NOT_EXISTS_LOGIN_SUCCEEDED:
		case ErrorCode.FHIS_REGEX_DOES_NOT_EXISTS_LOGIN_SUCCEEDED:
		case ErrorCode.FHIS_ACTION_ID_DOES_NOT_EXISTS_LOGIN_SUCCEEDED:
			// All FHIS success codes are reported under the single code FHIS_LOGIN_SUCCEEDED.
			sendLoginSuccessEvent(ErrorCode.FHIS_LOGIN_SUCCEEDED);
			break;
		default:
			handleLoginFailure(responseCode, false);
			break;
		}
	}
	
	protected void onFLT1AuthNotification(FLT1AuthNotification notification) 
	{								
		if (notification == null)
		{
			Log.e(TAG, "received null FLT1 auth notification");
			return;
		}
		
		final int responseCode = notification.getResponseCode();
		Log.i(TAG, "received FLT1 code:", responseCode);
		// FLT1 counts an already activated device the same as a fresh login success.
		switch (responseCode)
		{
		case ErrorCode.FLT1_DEVICE_ALREADY_ACTIVATED:
		case ErrorCode.FLT1_LOGIN_SUCCESS:
			sendLoginSuccessEvent(responseCode);
			break;
			
		default:
			handleLoginFailure(responseCode, false);
			break;
		}
	}
	
	@Override
	protected void onFLT2AuthNotification(FLT2AuthNotification obj) 
	{
		if (obj == null)
		{
			Log.e(TAG, "Received null FLT2AuthNotification");
			return;
		}
		
		int responseCode = obj.getResponseCode();
		Log.i(TAG, String.format("Received %d FLT2 responseCode", responseCode));
		switch(responseCode)
		{
		// FLT2 reports success with GIS_CONNECTION_SUCCESS and stores a logout URL like GIS; for
		// failures, the notification decides whether an AmIOn test is forced.
		case ErrorCode.GIS_CONNECTION_SUCCESS:
			Log.i(TAG, String.format("RedirectionUrl = %s", obj.getRedirectionUrl()));
			storeLogOutUrl();
			sendLoginSuccessEvent(responseCode);
			break;
		default:
			handleLoginFailure(responseCode, obj.performPostAuthAmIOn());
			break;
		}
	}

	@Override
	protected void onFHIS2AuthNotification(FHIS2AuthNotification obj) 
	{
		if (obj == null)
		{
			Log.e(TAG, "Received null FHIS2AuthNotification");
			return;
		}
		
		int responseCode = obj.getResponseCode();
		Log.i(TAG, String.format("Received %d FHIS2 responseCode", responseCode));
		// Every FHIS2 failure forces a post-failure AmIOn test, so a network that is open anyway
		// can still be reported as a success.
		switch(responseCode)
		{
		case ErrorCode.FHIS2_PROBE_LOGIN_SUCCEEDED:
		case ErrorCode.FHIS2_ID_LOGIN_SUCCEEDED:
		case ErrorCode.FHIS2_SSID_LOGIN_SUCCEEDED:
		case ErrorCode.FHIS2_OPEN_ACCESS_NETWORK:
			sendLoginSuccessEvent(responseCode);
			break;
		default:
			handleLoginFailure(responseCode, true);
			break;
		}
	}
	
	@Override
	protected void onPRP1AuthNotification(PRPAuthNotification notification) 
	{
		if (notification == null)
		{
			Log.e(TAG, "Received null PRPAuthNotification");
			return;
		}
		int responseCode = notification.getResponseCode();
		Log.i(TAG, String.format("Received %d PRP1 responseCode", responseCode));
		// As with FHIS2, every PRP1 failure forces an AmIOn test before failover or failure is
		// decided.
		switch(responseCode)
		{
		case ErrorCode.PRP1_ID_LOGIN_SUCCESS:
		case ErrorCode.PRP1_SSID_LOGIN_SUCCESS:
		case ErrorCode.PRP1_INHERITED_CONNECTION:
			sendLoginSuccessEvent(responseCode);
			break;
		default:
			handleLoginFailure(responseCode, true);
			break;
		}
	}

	/**
	 * Runs before any login attempt and again before each failover. With no current auth record it
	 * posts the failure itself (NO_AUTHENTICATION_RECORDS, zero failed attempts), so callers only
	 * need to stop when it returns false.
	 */
	private boolean canProceedForLogin(LoginPayload payload)
	{
		Log.i(TAG,"canProceedForLogin enter");
		WiFiNetwork wiFiNetwork = (WiFiNetwork)payload.getNetwork();
		if (wiFiNetwork.getCurrentAuthRecord() == null)
		{
			boolean isCredsFromAPI = isCredsFromApi(payload);
			setConnectionStatus(0, ErrorCode.NO_AUTHENTICATION_RECORDS);
			sendLoginFailedEvent(wiFiNetwork, EnumAuthenticationMethod.Other, 
					payload.getConnectionMode(), ErrorCode.NO_AUTHENTICATION_RECORDS, 0, isCredsFromAPI);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the payload's AmIOn entries; addDiagnosticsAuthenticationTrace uses the first one.
	 */
	private ArrayList<AmIOnEntry> getAmIOnList()
	{
		LoginPayload payload = (LoginPayload)super.getPayload();
		return payload.getAmIonList();
	}
	
	/**
	 * Paired with printLoginEnd, so diagnostics show the start and end of each session id.
	 */
	private void printLoginStart(String sessionId)
	{
		Log.logDiagInfoEx(TAG, "login start with session ID: ", sessionId);
	}
	
	private void printLoginEnd(String sessionId)
	{
		Log.logDiagInfoEx(TAG, "login completed for session ID: ", sessionId);
	}
}
