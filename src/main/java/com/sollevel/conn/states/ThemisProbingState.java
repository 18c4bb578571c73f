/*
 * Runs Themis probes one at a time over the ordered probe objects in the payload. Before each
 * probe it checks that NetworkService lists the SSID as an Open network with a BSSID; absent
 * networks are skipped, and when the list runs out it posts AbortThemisProbeEvent with exit-time
 * removal turned off. A present network gets a fresh accumulator and connection info, a new
 * ThemisProbeSM replacing any earlier one, a WiFi connect request and a STARTED broadcast. The
 * receiver moves to the next object on THEMIS_CONTINUE_PROBING, broadcasts ASSOCIATED on
 * LINK_CONNECTED, and forwards other events to the live probe SM. mLock with mExitingProbingState
 * stops a probe SM from being created once onExit has begun.
 */
package com.sollevel.conn.states;

import com.sollevel.accumulator.OMAccumulator;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.events.AbortThemisProbeEvent;
import com.sollevel.conn.payload.ThemisProbePayload;
import com.sollevel.conn.util.ConnectionAccumulatorHelper;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumAuthenticationMethod;
import com.sollevel.constants.EnumConnectionMode;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMThemisProbeEvent;
import com.sollevel.events.ThemisProbeEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.networksvc.NetworkService;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.themis.ThemisAPResponse;
import com.sollevel.themis.probe.ThemisProbeObject;
import com.sollevel.themis.probe.ThemisProbeSM;
import com.sollevel.util.StringUtil;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Continuously perform Themis probes based on the payload
 *
 */
public class ThemisProbingState extends ConnectionState 
{
	private static final String TAG = "OM.ThemisProbingState";	
	/**
	 * Iterates a LinkedHashSet, so probes run in insertion order; onEnter, startProbe and the
	 * receiver share it, and onExit sets it to null so the receiver can no longer advance.
	 */
	private Iterator<ThemisProbeObject> mProbeIterator;
	private EnumAuthenticationMethod mProbeAuthMethod;
	private WiFiNetwork mProbingNetwork;
	/**
	 * A single receiver instance is subscribed on each onEnter and unsubscribed on each onExit.
	 */
	private ThemisProbeEventReceiver mProbeEventReceiver = new ThemisProbeEventReceiver(); 
	private ConnectionManagerSM mConSm;
	OMAccumulator mProbingAccumulator;
	/**
	 * Set to true under mLock in onExit and reset in onEnter; startProbe reads it under the same
	 * lock.
	 */
	private boolean mExitingProbingState;
	/**
	 * Guards mExitingProbingState and the create/shutdown of mThemisProbeSM in startProbe and
	 * onExit.
	 */
	private final Object mLock = new Object();
	private ThemisProbeSM mThemisProbeSM; 
	private ThemisAPResponse mAPResponse;
    /**
     * Decides whether onExit removes or disables the probed network's configuration; it is cleared
     * when probes run out, can be changed through shouldDisconnect, and onExit resets it to true.
     */
    private boolean mShouldDisconnectDuringExit = true;
    
	public ThemisProbingState(ConnectionManagerSM connectionManagerSM)
	{
		super("ThemisProbingState", connectionManagerSM);
	}

	@Override
	public void onEnter() 
	{
		super.onEnter();

		mConSm = ConnectionManagerSM.getInstance(mAppContext);
		// Reset so a state that was exited before can create probe SMs again on re-entry.
		mExitingProbingState = false;
        mShouldDisconnectDuringExit = true;
        
		// Subscribing before the first startProbe call means the receiver is in place before any
		// probe SM is started.
		EventCenter.getInstance().subscribe(ThemisProbeEvent.class, mProbeEventReceiver);
		LinkedHashSet<ThemisProbeObject> probeObjectSet = ((ThemisProbePayload) super.getPayload()).getProbeObjects();
		// With a null or empty set, onEnter starts no probe and posts no abort.
		if (probeObjectSet != null) 
		{
			mProbeIterator = probeObjectSet.iterator();
			if (mProbeIterator.hasNext()) 
				startProbe(mProbeIterator.next());
		}
	}

	/**
	 * Private function
	 * Starts the Themis probe described by the given probe object
	 * @param probeObject
	 */
	private void startProbe(ThemisProbeObject probeObject) 
	{
		startProbe(probeObject.getWiFiNetwork(), probeObject.getAuthMethod(), probeObject.getThemisAPResponse());
	}

	/**
	 * Private function
	 * It starts Themis probe on the given network using given authentication method and stores details for use later.
	 * If the network is not in the scan list, the next probe object is tried instead.
	 * @param network
	 * @param authMethod
	 * @param apResponse
	 */
	private void startProbe(WiFiNetwork network, EnumAuthenticationMethod authMethod, ThemisAPResponse apResponse) 
	{
		// Absent networks are skipped by recursion; with three objects where the first two are
		// absent, the call goes two levels deep before probing the third, so depth is bounded by
		// the number of remaining objects.
		if (isNetworkPresentInScanlist(network)) {
			mProbingNetwork = network;
			mProbeAuthMethod = authMethod;
			mAPResponse = apResponse;

			// A new accumulator per probe keeps each probe's connection info separate, and
			// broadcastThemisProbeEvent reports this one.
			mProbingAccumulator = new OMAccumulator("ThemisProbingInfo");

			ConnectionAccumulatorHelper.getInstance(mAppContext).setConnectionInfo(mProbingNetwork, EnumConnectionMode.THEMIS_PROBE,
					mAppContext, mProbingAccumulator, mConnectionManagerSM.getCurrentSessionId());

			// Any earlier probe SM is shut down before it is replaced; this happens outside mLock.
			if (mThemisProbeSM != null) {
				mThemisProbeSM.shutdown();
				mThemisProbeSM = null;
			}
			
			// Once onExit has set the flag under this lock, no new probe SM is created and no
			// connection is started; onExit shuts down whichever SM exists under the same lock.
			synchronized(mLock) {
				if (!mExitingProbingState) {
					mThemisProbeSM = new ThemisProbeSM(mAppContext, mProbingNetwork, mProbingAccumulator, mProbeAuthMethod);
					mThemisProbeSM.start();

					Credentials cred = new Credentials("", "dummy", "dummy", "dummy", false);
					Log.i(TAG, "Initiating connection for Themis probe on :", mProbingNetwork.getSSID());
					mConSm.getWifiSM().connect(mProbingNetwork, cred);

					// STARTED is broadcast only after the connect request, using the network, auth
					// method and AP response stored above.
					broadcastThemisProbeEvent(OMThemisProbeEvent.ProbeCompletionType.STARTED);
				}
			}
		} else {
			if (mProbeIterator != null && mProbeIterator.hasNext()) {
				ThemisProbeObject probeObject = mProbeIterator.next();
				startProbe(probeObject);
			} else {
                // Clearing the flag means onExit will not call removeNetworkConfigOrDisable after
                // this abort.
                mShouldDisconnectDuringExit = false;
				super.postEvent(new AbortThemisProbeEvent());
			}

		}
	}

	/**
	 * Private function
     * Checks that NetworkService knows the network as an open network with a BSSID
	 * @param network
	 * @return true if the network is present in the scan list
	 */
	private boolean isNetworkPresentInScanlist(WiFiNetwork network) {
		// A network that NetworkService knows but that has a null or empty BSSID counts as not
		// present.
		WiFiNetwork networkInSac = NetworkService.getInstance(mAppContext).getNetwork(network.getSSID(), "Open");
		return networkInSac != null && !StringUtil.isNullOrEmpty(networkInSac.getBSSID());
	}
	
	@Override
	public void onExit() 
	{
		super.onExit();
		mProbeIterator = null;

        // remove the probing network unless disconnecting was turned off
        if (mShouldDisconnectDuringExit) {
			ConnectionManagerSM.getInstance(mAppContext).getWifiSM().removeNetworkConfigOrDisable(mProbingNetwork);
        }
		// Restored to the default so the next entry starts with removal on, whatever
		// shouldDisconnect set.
		mShouldDisconnectDuringExit = true;

        EventCenter.getInstance().unsubscribe(mProbeEventReceiver);
		synchronized(mLock) {
			mExitingProbingState = true;

			if (mThemisProbeSM != null) {
				mThemisProbeSM.shutdown();
				mThemisProbeSM = null;
			}
		}
	}

	private void broadcastThemisProbeEvent(OMThemisProbeEvent.ProbeCompletionType probeCompletionType) {
		// Built from the fields of the most recently started probe, so an ASSOCIATED broadcast
		// describes that probe.
		OMThemisProbeEvent probeEvent = new OMThemisProbeEvent(mProbingNetwork, mProbeAuthMethod, mProbingAccumulator);
		probeEvent.setThemisAPResponse(mAPResponse);
		probeEvent.setCompletionType(probeCompletionType);
		EventCenter.getInstance().broadcast(probeEvent);
	}

	/**
	 * Receiver responsible for handling events recvd from the Themis Probe SM
	 *
	 */
	private class ThemisProbeEventReceiver extends OMEventReceiver<ThemisProbeEvent>
	{
		@Override
		public void onEvent(ThemisProbeEvent event) 
		{       
			EnumConnectionStatus status = event.getStatus();
			if (status == EnumConnectionStatus.THEMIS_CONTINUE_PROBING) {

				// Same exhaustion handling as in startProbe: advance if an object remains,
				// otherwise abort without exit-time removal.
				if (mProbeIterator != null && mProbeIterator.hasNext()) {
					ThemisProbeObject probeObject = mProbeIterator.next();
					startProbe(probeObject);
				} else {
                    mShouldDisconnectDuringExit = false;
                    ThemisProbingState.super.postEvent(new AbortThemisProbeEvent());
				}
			} else {
				// LINK_CONNECTED produces an ASSOCIATED broadcast and is still forwarded to the
				// probe SM below.
				if (status == EnumConnectionStatus.LINK_CONNECTED) {
					broadcastThemisProbeEvent(OMThemisProbeEvent.ProbeCompletionType.ASSOCIATED);
				}


				// Events that arrive with no probe SM, or after it has stopped, are dropped.
				if (mThemisProbeSM != null && mThemisProbeSM.isAlive()) {
					// different probe event received
					mThemisProbeSM.postThemisProbeEvent(event);
				}
			}
		}                                                        
	} 
	public WiFiNetwork getProbingNetwork() {
		return mProbingNetwork;
	}

    /**
     * Overrides the exit-time removal choice until the next onExit resets it to true.
     */
    public void shouldDisconnect(boolean value) {
        mShouldDisconnectDuringExit = value;
    }

    /**
     * Has no effect unless a probe SM exists and is still alive.
     */
    public void setAbortingThemisProbe() {
        if (mThemisProbeSM != null && mThemisProbeSM.isAlive()) {
            // currently probing the network on a separate thread
            mThemisProbeSM.setAbortingThemisProbe();
        }
    }

	/**
	 * Returns false when no probe SM exists, for example after onExit has shut it down.
	 */
	public boolean canProcessDisconnect() {
    	return mThemisProbeSM != null && mThemisProbeSM.isDisconnectInitiatedByProbe();
	}
}
