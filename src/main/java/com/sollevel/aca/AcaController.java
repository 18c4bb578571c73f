package com.sollevel.aca;

import android.content.Context;

import com.sollevel.conn.mds.MdsNetwork;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumOMNetworkType;
import com.sollevel.data.ApplicationPrefs;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMAcaSuspendedEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMRequestAcaReissueEvent;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.Log;
import com.sollevel.util.StringUtil;
import com.sollevel.util.iPassThread;

public class AcaController {

	private static final String TAG = "SMC.AcaController";

	private Context mContext;
	private static AcaController mAcaController;
	private ApplicationPrefs mPref;
	private iPassThread mThread;
	
	/**
	 * Not synchronized; the first caller's context is kept for the life of the process and later
	 * contexts are ignored.
	 */
	public static AcaController getInstance(Context context){
		if(mAcaController == null){
			mAcaController = new AcaController(context);
		}
		
		return mAcaController;
	}
	
	/**
	 * Subscribes once per instance, so the singleton keeps the event listeners alive for the life
	 * of the process.
	 */
	private AcaController(Context context) {
		mContext = context;
		mPref = ApplicationPrefs.getInstance(mContext);
		EventCenter.getInstance().subscribe(OMConnectionProgressEvent.class, 
				new ConnectivityEventListener());
		EventCenter.getInstance().subscribe(OMAcaStateChangeEvent.class,
				new ACAStateChangeReceiver());
		EventCenter.getInstance().subscribe(OMAcaSuspendedEvent.class, new AcaSuspendedReceiver());
	}
	
	/*
	* This class does following on authentication failures (status code
	* GIS_ACA_CRED_AUTH_REJECTED).
	* 1. The failing bssid is recorded in ApplicationPrefs, keeping bssids unique.
	* 2. If there are 4 unique bssid failures, run AcaCredentialCheck. Once aca valid, bssid list will be cleared.
	* The bssid list is also cleared on login success with status code GIS_CONNECTION_SUCCESS
	* or FLT1_LOGIN_SUCCESS, on an Aca suspended event and on a successful Aca reissue.
	*/
	
	private void onConnectionEvent(OMConnectionProgressEvent event) {
		
		switch(event.getStatus()) {
		
		case CONNECTED:
			// handling wifi connection here because AUTHENTICATION is the last step of connection.
			if (event.getNetworkType() == EnumOMNetworkType.WIFI || 
					(event.getNetworkType() == EnumOMNetworkType.MDS && 
							!((MdsNetwork) event.getNetwork()).isRoaming())) {
				int count = mPref.getUniqueBssidCount(ErrorCode.GIS_ACA_CRED_AUTH_REJECTED);
				
				// Four distinct failing bssids trigger the check; repeated failures on the same
				// bssid count once.
				if(count >= 4) {
					Log.i(TAG,"Total connections failed on unique bssids:", count);
					// Only one credential check runs at a time; a connection arriving while the
					// previous thread is alive is ignored rather than queued.
					if(mThread!=null && mThread.isAlive()){
						break;
					}

					mThread = new iPassThread(new Runnable() {
						@Override
						public void run() {
							String status = AcaCredentialCheck.getInstance(mContext).performAcaCredentialCheck();
							// Runs on the worker thread; an empty status from a skipped or failed
							// check leaves the bssid list as it is, so the next qualifying
							// connection retries.
							handleStatus(status);
						}
					}, "OM.AcaController.PerformCredentialCheck");
					mThread.start();
				}
			} else {
				Log.i(TAG,"connected to network type other than Wi-Fi");
			}
			break;
		
		case LOGIN_FAILED:
			// remember the bssid the authentication failed on
			if (event.getStatusCode() == ErrorCode.GIS_ACA_CRED_AUTH_REJECTED) {
				// Assumes a GIS_ACA_CRED_AUTH_REJECTED failure always comes from a Wi-Fi network;
				// any other network type here throws ClassCastException.
				WiFiNetwork aca = (WiFiNetwork)event.getNetwork();
				mPref.setErrorCodeWithBssid(event.getStatusCode(), aca.getSSID(), aca.getBSSID());
			} 
			break;
			
		case LOGIN_SUCCESS:
			if(event.getStatusCode() == ErrorCode.GIS_CONNECTION_SUCCESS || 
			    event.getStatusCode() == ErrorCode.FLT1_LOGIN_SUCCESS) {
				mPref.clearUniqueBssidList();
			}
		// LOGIN_SUCCESS falls through to an empty default, so other success codes leave the bssid
		// list untouched.
		default:
		}
	}
	
	/**
	 * Authenticated clears the failure list; rejected asks for a reissue and keeps the list until
	 * the reissue succeeds or the ACA is suspended; any other status, such as UNRESOLVED, changes
	 * nothing.
	 */
	private void handleStatus(String status) {
		if (StringUtil.isNullOrEmpty(status)){
			return;
		}
		Log.i(TAG,"Aca Credential status:", status);
		switch (status) {
		case AcaCredentialCheck.CHECK_CREDENTIALS_AUTHENTICATED:
			mPref.clearUniqueBssidList();
			break;
		case AcaCredentialCheck.CHECK_CREDENTIALS_REJECTED:
			Log.i(TAG,"Credentials are rejected.Sending Aca reissue event");
			EventCenter.getInstance().broadcast(new OMRequestAcaReissueEvent());
			break;
		}
	}
	
	private class AcaSuspendedReceiver extends OMEventReceiver<OMAcaSuspendedEvent>{
		@Override
		public void onEvent(OMAcaSuspendedEvent event) {
			Log.i(TAG, "Receieved Aca Suspended Event");
			mPref.clearUniqueBssidList();
		}
	}
	
	private class ConnectivityEventListener extends OMEventReceiver<OMConnectionProgressEvent> {
		
		@Override
		public void onEvent(OMConnectionProgressEvent event) {
			if(event!=null) {
				onConnectionEvent(event);
			}
		}
	}
	
	private class ACAStateChangeReceiver extends OMEventReceiver<OMAcaStateChangeEvent> {

		@Override
		public void onEvent(OMAcaStateChangeEvent event) {
			if(event !=null) {
				OMAcaStateChangeEvent.AcaStateType acaState = event.getAcaState();
				if (acaState == OMAcaStateChangeEvent.AcaStateType.aca_reissue_success) {
					Log.i(TAG, "received OMAcaStateChangeEvent AcaStateType = ", acaState);
					mPref.clearUniqueBssidList();
				}
			}
		}
	}
}
