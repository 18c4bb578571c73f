package com.sollevel.conn.states;

import android.os.Handler;
import android.os.Message;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.accumulator.OMLeafAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.amion.TestAmIOn;
import com.sollevel.conn.events.NetworkAccessSuspendedEvent;
import com.sollevel.conn.events.PreAmIonEvent;
import com.sollevel.conn.events.WifiConnectedEvent;
import com.sollevel.conn.extras.AssociationExtras;
import com.sollevel.conn.payload.ConnectivityPayload;
import com.sollevel.conn.payload.ServiceCheckPayload;
import com.sollevel.conn.payload.WalledGardenPayload;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectSuccessReason;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionState;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.errorcodes.ErrorCode;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMFindThemisStatusResultEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 *  Close to the connected state, but the internet is not
 *  reachable. 
 */

public class WalledGardenState extends ConnectionState
{
	private static final String TAG = "WalledGardenState";
	
	private static final int PERIODIC_AMION_ID = 109;
	
	private static final int PERIODIC_AMION_INTERVAL = 30*1000; // msec	
	
	private static final int HMSG_TEST_INTERNET = 1;
	
	private static final int HMSG_INTERNET_SUCCESS = 2;
	
	// drives the periodic AmIOn checks
	private WalledGardenHandler mHandler;
	
	// instance of TestAmIOn tool
	private TestAmIOn mTestAmIOn;
	
	private ThemisStatusResultReceiver mThemisStatusResultReceiver = null;
	
	/**
	 * @param connectionManagerSM
	 */
	public WalledGardenState(ConnectionManagerSM connectionManagerSM)
	{
		super(TAG, connectionManagerSM);
	}
	
	@Override
	public void onEnter()
	{
		super.onEnter();
		
		// Two entry paths exist: a service check payload still needs a Themis or AmIOn decision,
		// while any other payload is cast to WalledGardenPayload and will throw if it is anything
		// else.
		if(getPayload() instanceof ServiceCheckPayload)
		{
			ServiceCheckPayload scPayload = (ServiceCheckPayload)getPayload();
			WiFiNetwork serviceCheckNetwork = (WiFiNetwork)scPayload.getNetwork();

			// Themis status is already known and the network has no authentication: move to the AmIOn check
			if(serviceCheckNetwork.isThemisStatusKnown() && 
					!serviceCheckNetwork.supportsAuthentication())
			{
				sendPreAmIOnEvent();
			}
			else
			{
				// register for the Themis status result
				mThemisStatusResultReceiver = new ThemisStatusResultReceiver();
			    EventCenter.getInstance().subscribe(OMFindThemisStatusResultEvent.class, mThemisStatusResultReceiver);
			    
				// don't send the connected event yet, as we haven't done any kind of 
				// amion check yet, and skip the posting the accumulator as we're missing stuff
				initializeAmIonCheck();
			}
		}
		else
		{
			WalledGardenPayload wPayload = (WalledGardenPayload)getPayload();
			WiFiNetwork network = (WiFiNetwork) wPayload.getNetwork();
			boolean internetConnectivityLost = wPayload.internetConnectivityLost();

			// When connectivity was lost, only the disconnect end time is set; no session id is
			// recorded and no periodic check starts.
			if (internetConnectivityLost)
			{
				// if this is triggered by LostConnectivityState, set connection end time so connection duration can be calculated
				Log.i(TAG, "entering WalledGardenState because internet connectivity is lost");
				ConnectionAccumulatorHelper.getInstance(mAppContext).setDisconnectEndTime();
			}
			else
			{
				OMLeafAccumulator omAcc = new OMLeafAccumulator("baseSessionId", mConnectionManagerSM.getCurrentSessionId());
				super.addLeafAccumulator(omAcc);
				OMAccumulator connLogAcc = super.getAccumulator().getAccumulator("connectionFlow");
				// The same leaf is added to the state accumulator and, when present, to the
				// connectionFlow child accumulator.
				if (connLogAcc != null) connLogAcc.addLeafAccumulator(omAcc);

				if (!network.isIpassIdentifiedNetwork())
				{
					setConnectionStatus(0, ErrorCode.WALLED_GARDEN_FAILED_NO_ACTION);
					super.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTime", TimeUtil.getCurrentTime()));
					super.addLeafAccumulator(new OMLeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
				}
				
				if (!network.supportsAuthentication())
				{
					// start a local periodic amion check for walled networks without authentication
					Log.i(TAG, "starting periodic AmIOn check for walled network: ", network.mSsid);
					startPeriodicAmIOn();
				}
			}
			
			// The result is cast to AssociationExtras without a check, so getAssociationExtras
			// must return that type here.
			Object extras = getAssociationExtras(wPayload.isBehindCaptivePortal());
			((AssociationExtras)extras).setInternetConnectivityLost(internetConnectivityLost);

			// broadcast that the device has network connectivity, but no internet
			EventCenter.getInstance().broadcast(new OMConnectivityEvent(EnumConnectionState.DISCONNECTED,
					"wifi"));
		
            broadcastConnectionEvent(EnumConnectionStatus.CONNECTED_WALLED, network, 0, extras);
		}
	}
	
	@Override
	public void onExit()
	{
		super.onExit();
		
		// The receiver is created only on the service check path, so it is null after the other
		// path and nothing needs unsubscribing.
		if(mThemisStatusResultReceiver != null)
		{
			EventCenter.getInstance().unsubscribe(mThemisStatusResultReceiver);
			mThemisStatusResultReceiver = null;
		}

		// Pending tests and a queued success are dropped so nothing is posted after exit; the
		// periodic check starts again with a new handler on the next entry.
		if(mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	private void sendPreAmIOnEvent()
	{
		ServiceCheckPayload sPayload = (ServiceCheckPayload)super.getPayload();
		PreAmIonEvent evt = new PreAmIonEvent(sPayload.getConnectionMode(), (WiFiNetwork)sPayload.getNetwork());
		evt.setAccumulator(super.getAccumulator());
		
		super.postEvent(evt);
	}
	
	/**
	 * Setup timer which will start periodic AmIOn test. The walled network stays in this
	 * state until the AmIOn check succeeds, which then leads to a connected event.
	 */
	private void startPeriodicAmIOn()
	{
		// initialize the periodic AmIOn check
		initializeAmIonCheck();
		Log.i(TAG, "initiated periodic AmIOn check..");
		// start a new timer
		if(mHandler == null)
			mHandler = new WalledGardenHandler(this);
		// This first tick runs an AmIOn test after 30 seconds rather than at once.
		mHandler.sendEmptyMessageDelayed(HMSG_TEST_INTERNET, PERIODIC_AMION_INTERVAL);
	}
	
	/**
	 * Create an instance of the TestAmIOn tool and assign the callback to continue service check
	 */
	private void initializeAmIonCheck()
	{
		if(mTestAmIOn == null)
		{
			mTestAmIOn = new TestAmIOn();
			mTestAmIOn.registerCallback(new TestAmIOnCallback());
		}
	}

	private void sendConnectedEvent()
	{
		// The payload here is either kind of walled payload, so both must be ConnectivityPayload
		// for this cast to work.
		ConnectivityPayload cPayload = (ConnectivityPayload)super.getPayload();
		EnumConnectionMode cMode = cPayload.getConnectionMode();
		WiFiNetwork wNetwork = (WiFiNetwork)cPayload.getNetwork();
		EnumAuthenticationMethod auth = wNetwork.getAccessType();
		
		// The default code is INHERITED_CONNECTION. EAP on an identified network gives
		// EAP_AUTHENTICATION_SUCCESS, and a network without authentication, outside OS_CONN and
		// UNINITIALIZED modes, gives PERSONAL_CONNECTION.
		int code = ErrorCode.INHERITED_CONNECTION;
		
		if (wNetwork.supportsEap() && wNetwork.isIpassIdentifiedNetwork()) 	// TODO - might want a helper method for this
			code = ErrorCode.EAP_AUTHENTICATION_SUCCESS;
		else if (!wNetwork.supportsAuthentication() && 
				cPayload.getConnectionMode() != EnumConnectionMode.OS_CONN && cPayload.getConnectionMode() != EnumConnectionMode.UNINITIALIZED)
			code = ErrorCode.PERSONAL_CONNECTION;
		
		WifiConnectedEvent event = new WifiConnectedEvent(code, cMode, auth, wNetwork, EnumConnectSuccessReason.WALLED_GARDEN, null);
		event.setAccumulator(mAccumulator);
		super.postEvent(event);
	}
	
	private class ThemisStatusResultReceiver extends OMEventReceiver<OMFindThemisStatusResultEvent>
	{
		@Override
		public void onEvent(OMFindThemisStatusResultEvent event)
		{
			WiFiNetwork wNetwork = event.getNetwork();
			boolean themisStatusFound = event.isThemisStatusFound();			
			
			handleStatusFound(wNetwork, themisStatusFound);
		}
	}
	
	private void handleStatusFound(WiFiNetwork wNetwork, boolean themisStatusFound)
	{
		if(themisStatusFound)
			handleThemisStatusFound(wNetwork);
	}
	
	private void handleThemisStatusFound(WiFiNetwork wNetwork)
	{
		// Only a network without authentication leads back to the AmIOn event, and only while the
		// payload is still a service check payload.
		if(!wNetwork.supportsAuthentication())
		{
			Log.i(TAG, "Moving to AmIon state as Themis says network non ipass");
			// go back to AmIonState to stop a periodic AmIon check
			if(super.getPayload() instanceof ServiceCheckPayload)
				sendPreAmIOnEvent();
		}
	}
	
	void postNetworkAccessSuspendedEvent()
	{
		Log.i(TAG, "posting network suspended event");
		EnumConnectionMode cMode = null;
		WiFiNetwork wNetwork = null;
		List<AmIOnEntry> amIOnList = null;
		boolean postEvent = false;
		if(getPayload() instanceof ServiceCheckPayload)
		{
			postEvent = true;
			ServiceCheckPayload sPayload = (ServiceCheckPayload)super.getPayload();
			amIOnList = sPayload.getAmIOnEntries();
			cMode = sPayload.getConnectionMode();
			wNetwork = (WiFiNetwork)sPayload.getNetwork();
		}
		else if(getPayload() instanceof WalledGardenPayload)
		{
			postEvent = true;
			WalledGardenPayload wPayload = (WalledGardenPayload)super.getPayload();
			amIOnList = wPayload.getAmIOnEntries();
			cMode = wPayload.getConnectionMode();
			wNetwork =(WiFiNetwork)wPayload.getNetwork();
		}
		
		if(postEvent)
		{
			NetworkAccessSuspendedEvent event = new NetworkAccessSuspendedEvent(amIOnList, cMode, wNetwork);
			event.setAccumulator(mAccumulator);
			super.postEvent(event);
		}
	}
	
	private class TestAmIOnCallback implements TestAmIOn.IAmIOnCallback
	{
		/**
		 * callback methods
		 * @param status
		 * @param errorCode
		 */
		@Override
		public void onTestAmIOnCallback(TestAmIOn.INTERNET_STATUS status, int errorCode)
		{
			// if it's connected, send connected message to state machine. otherwise, re-try after 30 seconds
			if(status == TestAmIOn.INTERNET_STATUS.CONNECTED)
			{
				Log.i(TAG, "AmIOn is true, sending connected event");
				// mHandler is only created by startPeriodicAmIOn, so on the service check path a
				// successful AmIOn result posts no connected event from here.
				if(mHandler != null) 
					mHandler.sendEmptyMessage(HMSG_INTERNET_SUCCESS);
			}
			else
			{
				// On the service check path a failed result is not retried; only the walled garden
				// payload path reschedules another test.
				if(!(WalledGardenState.super.getPayload() instanceof ServiceCheckPayload))
				{
					Log.i(TAG, "AmIOn is false, will check after 30 seconds");
					if(mHandler != null) 
						mHandler.sendEmptyMessageDelayed(HMSG_TEST_INTERNET,  PERIODIC_AMION_INTERVAL);
				}
			}
		}
	}
		
	/**
	 * Handler class for processing non-modal time-outs
	 */
    private static class WalledGardenHandler extends Handler
	{
    	/**
    	 * A weak reference lets a queued delayed message outlive the state without holding it in
    	 * memory; once the state is collected, the message is dropped.
    	 */
    	private final WeakReference<WalledGardenState> mStateWeakReference;
	    
	    private WalledGardenHandler(WalledGardenState wgsm)
	    {
			mStateWeakReference = new WeakReference<WalledGardenState>(wgsm);
	    }
	    
		@Override
		public void handleMessage(Message msg)
		{
			WalledGardenState wgsm = mStateWeakReference.get();
			if (wgsm != null)
			{
				if (msg == null)
				{
					Log.e(TAG, "Message is null!");
					return;
				}

				switch (msg.what)
				{
				case HMSG_TEST_INTERNET:
				{
					// check AmIon request with the server
					if (wgsm.mTestAmIOn != null)
					{
						// While the device is dozing no test is sent and the cycle ends here,
						// because nothing schedules another message.
						if (!wgsm.isDozing())
						{
							Log.i(TAG, "testing AmIOn start...");
							wgsm.mTestAmIOn.testConnection(wgsm.mAppContext, PERIODIC_AMION_ID);
						}
						else
						{
							// Only ServiceCheckPayload and WalledGardenPayload produce the event;
							// any other payload posts nothing.
							wgsm.postNetworkAccessSuspendedEvent();
						}
					}
					else
					{
						Log.e(TAG, "mTestAmIOn is null!");
					}
					break;
				}
				case HMSG_INTERNET_SUCCESS:
				{
					wgsm.sendConnectedEvent();
					break;
				}
				}
			}
		}
	}
}
