/*
 * Drives a WiFi link through idle, initiated, connecting, obtaining-IP, connected, disconnecting
 * and disconnected states, and wraps an OMWifiManager for network configs, WiFi locks and
 * connection details. Link events come from the manager through onWifiLinkNotification and pass a
 * filter that can hold back a LinkDisconnected. They are then posted to the base StateMachine,
 * which moves between states by the transition table and calls onEvent. onEvent sends each event
 * class to a handler, and most handlers forward the event to the IWifiSMNotification callback.
 * Calls that change network configs synchronize on this instance.
 */
package com.sollevel.conn.wlan;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Build;

import com.fendatro.smartconnect.connection.ISMCNetworkConfigStore;
import com.sollevel.conn.Credentials;
import com.sollevel.conn.util.LazySsidManager;
import com.sollevel.conn.wlan.events.LinkAssociationFailedEvent;
import com.sollevel.conn.wlan.events.LinkAuthenticatingEvent;
import com.sollevel.conn.wlan.events.LinkAuthenticationFailed;
import com.sollevel.conn.wlan.events.LinkConnectedEvent;
import com.sollevel.conn.wlan.events.LinkConnectingEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectDoneEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectedEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectingEvent;
import com.sollevel.conn.wlan.events.LinkIPFailedEvent;
import com.sollevel.conn.wlan.events.LinkInitiatedEvent;
import com.sollevel.conn.wlan.events.ObtainIPAddrEvent;
import com.sollevel.conn.wlan.events.WifiKeyInvalidEvent;
import com.sollevel.conn.wlan.events.WifiKeyRequiredEvent;
import com.sollevel.conn.wlan.events.WifiLinkEvent;
import com.sollevel.conn.wlan.payload.WifiLinkPayload;
import com.sollevel.conn.wlan.states.ExitState;
import com.sollevel.conn.wlan.states.IdleState;
import com.sollevel.conn.wlan.states.LinkConnectedState;
import com.sollevel.conn.wlan.states.LinkConnectingState;
import com.sollevel.conn.wlan.states.LinkDisconnectedState;
import com.sollevel.conn.wlan.states.LinkDisconnectingState;
import com.sollevel.conn.wlan.states.LinkInitiatedState;
import com.sollevel.conn.wlan.states.ObtainingIPState;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.statemachine.AbstractState;
import com.sollevel.statemachine.AnyState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import com.sollevel.util.DeviceInfo;
import com.sollevel.util.StringUtil;

import java.util.Iterator;
import java.util.List;

/**
 * WiFi State Machine.
 */
public class WifiStateMachine extends StateMachine implements OMWifiManager.IWifiLinkNotification
{
	private static final String TAG = "OM.WifiStateMachine";

    /**
     * Picks which of the manager's two locks acquireLock and releaseLock work on.
     */
    public enum WifiLock
    {
        WIFI_FULLPOWER_LOCK,
        WIFI_SCAN_LOCK
    }

	private OMWifiManager mWifiManager;
	private IdleState mIdleState;
	private ExitState mExitState;
	private LinkInitiatedState mLinkInitiatedState;
	private LinkConnectingState mLinkConnectingState;
	private AnyState mAnyState;
	private ObtainingIPState mObtainingIPState;
	private LinkConnectedState mLinkConnectedState;
	private LinkDisconnectingState mLinkDisconnectingState;
	private LinkDisconnectedState mLinkDisconnectedState;
    private WifiHandler mWifiHandler;


    private IWifiSMNotification mCallback;

    private boolean mIsInitialized = false;

    //a LinkDisconnected received while connecting is held back here, so that a second one can be suppressed
    private WifiLinkEvent mDelayedEvent;

    /**
     * Longest time, in seconds, the machine may stay in the disconnecting state;
     * initializeTransitionTable applies it with setStateTimeout.
     */
    private static final int MAX_DISCONNECT_TIMEOUT_SECS = 3;
    
	/**
	 * Receives each link event that a handler in onEvent chooses to report;
	 * notifyConnectionManager logs an error instead when no receiver was given.
	 */
	public interface IWifiSMNotification
	{
		void onWifiNotification(WifiLinkEvent event);
	}

	/**
	 * Only stores the callback and builds the manager with this instance as its link listener; the
	 * machine itself starts later, in initialize.
	 */
	public WifiStateMachine (Context context, IWifiSMNotification callback)
	{
		super(context, TAG, TAG);

        mCallback = callback;

		mWifiManager = new OMWifiManager(context, this);
	}

    /**
     * Does its work once: mIsInitialized makes any later call do nothing, even with other
     * switchNetwork or peek values.
     */
    public void initialize(Context context, boolean switchNetwork, boolean peek)
    {
        if(!mIsInitialized)
        {
            super.start();

            mWifiManager.initialize();

            mWifiHandler = new WifiHandler(context,switchNetwork);

            // With peek set, the handler is built but its events are not registered, so it stays
            // passive until onResumeState registers them.
            if(!peek)
            {
                mWifiHandler.registerEvent();
            }

            mIsInitialized = true;
        }
    }


    /**
     * The null check covers calls made before initialize, since mWifiHandler is only created
     * there; onResumeState uses the same guard.
     */
    public void onSuspendState()
	{
        if(mWifiHandler != null)
        {
            mWifiHandler.unregisterEvent();
            mWifiHandler.removeFutureWifiScans();
        }
	}
	
    public void onResumeState()
	{
        if(mWifiHandler != null)
        {
            mWifiHandler.registerEvent();
            mWifiHandler.startPeriodicWifiScan();
        }
	}


	@Override
    public String getOwnerName ()
	{
		return null;
	}

	/**
	 * Uses the state fields that createStates assigns, so createStates must already have run; a
	 * null field here would register a transition with no state.
	 */
	@Override
    protected void initializeTransitionTable ()
	{
		addTransition(LinkInitiatedEvent.class, mIdleState, mLinkInitiatedState);
		addTransition(LinkConnectingEvent.class, mLinkInitiatedState, mLinkConnectingState);
		addTransition(LinkConnectingEvent.class, mIdleState, mLinkConnectingState);
		addTransition(LinkConnectingEvent.class, mLinkConnectedState, mLinkConnectingState);
		addTransition(ObtainIPAddrEvent.class, mLinkConnectingState, mObtainingIPState);
		// mAnyState as the source lets LinkConnected reach the connected state from any state, and
		// the same goes for LinkDisconnected below; a duplicate LinkConnected is filtered in
		// onLinkConnected instead.
		addTransition(LinkConnectedEvent.class, mAnyState, mLinkConnectedState);
		addTransition(LinkConnectedEvent.class, mObtainingIPState, mLinkConnectedState);
        addTransition(LinkIPFailedEvent.class, mObtainingIPState, mLinkDisconnectedState);
		addTransition(LinkAssociationFailedEvent.class, mLinkInitiatedState, mLinkDisconnectedState);
		addTransition(LinkAssociationFailedEvent.class, mLinkConnectingState, mLinkDisconnectedState);
		addTransition(LinkAssociationFailedEvent.class, mObtainingIPState, mLinkDisconnectedState);
		addTransition(WifiKeyInvalidEvent.class, mLinkInitiatedState, mLinkDisconnectedState);
		addTransition(WifiKeyInvalidEvent.class, mLinkConnectingState, mLinkDisconnectedState);
        addTransition(LinkDisconnectingEvent.class, mLinkConnectedState, mLinkDisconnectingState);
        addTransition(LinkDisconnectingEvent.class, mObtainingIPState, mLinkDisconnectingState);
        addTransition(LinkDisconnectingEvent.class, mLinkConnectingState, mLinkDisconnectingState);
        addTransition(LinkDisconnectedEvent.class, mAnyState, mLinkDisconnectedState);
		// LinkDisconnectDone is the only route back to idle, and only from the disconnected state.
		addTransition(LinkDisconnectDoneEvent.class, mLinkDisconnectedState, mIdleState);
        // If the disconnecting state lasts longer than three seconds, the base class's state
        // timeout applies.
        setStateTimeout(mLinkDisconnectingState, MAX_DISCONNECT_TIMEOUT_SECS);
	}

	@Override
    protected void createStates ()
	{
		mIdleState = new IdleState(this);
		mAnyState = new AnyState(this);
		mLinkInitiatedState = new LinkInitiatedState(this);
		mLinkConnectingState = new LinkConnectingState(this);
		mObtainingIPState = new ObtainingIPState(this);
		mLinkConnectedState = new LinkConnectedState(this);
		mLinkDisconnectingState = new LinkDisconnectingState(this);
		mLinkDisconnectedState = new LinkDisconnectedState(this);
		mExitState = new ExitState(this);
	}

	@Override
    public AbstractState getInitialState ()
	{
		return mIdleState;
	}

	@Override
    public AbstractState getFinalState ()
	{
		return mExitState;
	}

	/**
	 * Matches the exact event class with equals, so a subclass of a listed event matches no branch
	 * and the method returns false, as it does for any unlisted event. WifiKeyRequiredEvent,
	 * LinkAuthenticatingEvent and LinkAuthenticationFailed have handlers here but no row in the
	 * transition table.
	 */
	@Override
    protected boolean onEvent (StateMachineEvent event)
	{
		boolean applyResult = false;
		Class<?> eventClass = event.getClass();

        if (eventClass.equals(LinkInitiatedEvent.class))
            applyResult = onLinkInitiated((LinkInitiatedEvent)event);
        else if (eventClass.equals(LinkConnectingEvent.class))
            applyResult = onLinkConnecting((LinkConnectingEvent) event);
        else if (eventClass.equals(ObtainIPAddrEvent.class))
            applyResult = onObtainingIP((ObtainIPAddrEvent) event);
        else if (eventClass.equals(LinkIPFailedEvent.class))
            applyResult = onLinkIPFailed((LinkIPFailedEvent) event);
        else if (eventClass.equals(LinkConnectedEvent.class))
            applyResult = onLinkConnected((LinkConnectedEvent) event);
        else if (eventClass.equals(LinkAssociationFailedEvent.class))
            applyResult = onLinkFailure((LinkAssociationFailedEvent) event);
        else if(eventClass.equals(WifiKeyRequiredEvent.class))
            applyResult = onWifiKeyRequired((WifiKeyRequiredEvent) event);
		else if (eventClass.equals(WifiKeyInvalidEvent.class))
            applyResult = onWifiKeyInvalid((WifiKeyInvalidEvent) event);
		else if (eventClass.equals(LinkAuthenticatingEvent.class))
            applyResult = onLinkAuthenticating((LinkAuthenticatingEvent) event);
		else if (eventClass.equals(LinkDisconnectingEvent.class))
            applyResult = onLinkDisconnecting((LinkDisconnectingEvent) event);
		else if (eventClass.equals(LinkDisconnectedEvent.class))
            applyResult = onLinkDisconnected((LinkDisconnectedEvent) event);
		else if (eventClass.equals(LinkDisconnectDoneEvent.class))
            applyResult = onLinkDisconnectDone((LinkDisconnectDoneEvent) event);
        else if (eventClass.equals(LinkAuthenticationFailed.class))
            applyResult = onLinkAuthenticationFailed((LinkAuthenticationFailed)event);

		return applyResult;
	}

	//ActionLinkInitiated method
	private boolean onLinkInitiated(LinkInitiatedEvent event)
	{
		return true;
	}

	//ActionLinkConnecting method
	private boolean onLinkConnecting(LinkConnectingEvent event)
	{
		notifyConnectionManager(event);
		return true;
	}
	
	//ActionObtainIPAddress method
	private boolean onObtainingIP(ObtainIPAddrEvent event)
	{
		notifyConnectionManager(event);
		return true;
	}
	
	private boolean onLinkIPFailed(LinkIPFailedEvent event)
	{
		notifyConnectionManager(event);
		return true;
	}
	
	
	//ActionLinkConnected method
	private boolean onLinkConnected(LinkConnectedEvent event)
	{
		boolean result;

		// A second LinkConnected while already connected is not forwarded to the callback, and the
		// false result marks it as not applied.
		if(getCurrentState() == mLinkConnectedState )
		{
			Log.i(TAG, "already LinkConnected, ignoring duplicate");

			result = false;
		}
		else
		{
			notifyConnectionManager(event);
			result = true;
		}
		
		return result;
	}

	//ActionLinkFailure method
	private boolean onLinkFailure(LinkAssociationFailedEvent event)
	{
		notifyConnectionManager(event);
		return true;
	}

	private boolean onWifiKeyRequired(WifiKeyRequiredEvent event)
    {
        notifyConnectionManager(event);

        return true;
    }


    private boolean onWifiKeyInvalid(WifiKeyInvalidEvent event)
	{		
		notifyConnectionManager(event);
		
		return true;
	}

    private boolean onLinkAuthenticating(LinkAuthenticatingEvent event)
	{
		notifyConnectionManager(event);

		return true;
	}

    private boolean onLinkAuthenticationFailed(LinkAuthenticationFailed authenticationFailed)
    {
        notifyConnectionManager(authenticationFailed);

        return true;
    }

	private boolean onLinkDisconnecting(LinkDisconnectingEvent event)
	{
		notifyConnectionManager(event);
		return true;
	}

    private boolean onLinkDisconnected(LinkDisconnectedEvent event)
    {
        boolean result;
        // A LinkDisconnected that arrives while idle is dropped without notifying, so the callback
        // is not told twice of a link that is already down.
        if(getCurrentState() == mIdleState)
        {
            result = false;
        }
        else
        {
            notifyConnectionManager(event);
            result = true;
        }
        return result;
    }

	/**
	 * Only confirms the move back to idle; nothing is forwarded to the callback.
	 */
	private boolean onLinkDisconnectDone(LinkDisconnectDoneEvent event)
	{
		return true;
	}

	private void notifyConnectionManager(WifiLinkEvent event)
	{
		if(mCallback != null)
		{
			mCallback.onWifiNotification(event);
		}
		else
		{
			Log.e(TAG, "Unable to notify ConnectionManager on connection progress. Callback is null.");
		}
	}


	/**
	 * Starts the association through the manager and returns at once; progress arrives later as
	 * link events through onWifiLinkNotification.
	 */
	public void connect(WiFiNetwork selectedNetwork, Credentials cred)
	{
		Log.i(TAG, "associating to access point: " , selectedNetwork.mSsid );
		
		mWifiManager.connect(selectedNetwork, cred);
		
		Log.i(TAG, "initiated association procedure");
		
		return;
	}

    /**
     * Tries steps in order until one reports success: remove the saved config for this network,
     * then remove the active config. On Android M and above it then disables the network, and
     * finally it disconnects. disableNetwork does not change the flag, so when both removals
     * return false the disconnect also runs.
     */
    public void removeNetworkConfigOrDisable(WiFiNetwork wiFiNetwork)
    {
        synchronized (this)
        {
            Log.i(TAG, "initiating  disconnect to: ", wiFiNetwork.mSsid);

            boolean disconnected = mWifiManager.removeNetworkConfig(wiFiNetwork);
            if(!disconnected)
                disconnected = mWifiManager.removeActiveNetworkConfig();
            if (!disconnected && DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.M)
            {
                Log.i(TAG, "Disabling Network for MarshMallow and above");
                mWifiManager.disableNetwork(wiFiNetwork);
            }
            if (!disconnected)
            {
                mWifiManager.disconnect();
            }
        }
    }

    /**
     * Unlike removeNetworkConfigOrDisable, this makes only the single removal attempt and has no
     * fallback or lock.
     */
    public boolean removeNetworkConfig(WiFiNetwork wiFiNetwork)
    {
        return mWifiManager.removeNetworkConfig(wiFiNetwork);
    }

    public void disableNetwork(WiFiNetwork wiFiNetwork)
    {
        Log.i(TAG, "Disabling network..");
        mWifiManager.disableNetwork(wiFiNetwork);
    }


    public void disconnect()
	{
		synchronized (this)
		{
            boolean result = mWifiManager.disconnect();
            if(!result)
            {
                Log.e(TAG, "disconnect returns: ", result);
            }
		}
	}

	public int getWifiState()
	{
		return mWifiManager.getWifiState();
	}

	public OMDhcpInfo getDhcpInfo()
    {
        // Returns null when the manager gives no DhcpInfo, so callers must check for null.
        OMDhcpInfo omInfo = null;
        DhcpInfo info = mWifiManager.getDhcpInfo();

        if (info != null)
            omInfo = new OMDhcpInfo(info.dns1, info.dns2, info.gateway, info.ipAddress, info.leaseDuration, info.serverAddress);
        else
            Log.e(TAG, "DHCPInfo is null");

        return omInfo;
    }

    public String getIpAddress()
    {
        // Stays as an empty string when there is no connection info, so callers get "" rather than
        // null.
        String ipAddress = "";

        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info != null)
            ipAddress = StringUtil.ipAddressToString(info.getIpAddress());
        else
            Log.e(TAG, "ConnectionInfo is null!");

        return ipAddress;
    }

	public List<WifiConfiguration> getConfiguredAccessPts()
	{
		return mWifiManager.getConfiguredAccessPt();
	}
	
	public WifiConfiguration findWifiConfiguration(String ssid, String security)
	{
		return mWifiManager.findWifiConfiguration(ssid,  security);
	}

	public int calculateSignalLevel (int rssi, int numLevels)
	{
		return mWifiManager.calculateSignalLevel(rssi, numLevels);
	}

	/**
	 * Runs under the same lock as the other config-changing calls, so a delete does not interleave
	 * with removeNetworkConfigOrDisable, saveNetwork or disconnect.
	 */
	public boolean delete(WiFiNetwork cfg, boolean disable)
    {
        boolean result;

        synchronized (this)
        {
            result = mWifiManager.delete(cfg, disable);
        }

        return result;
    }

    public void delete(WifiConfiguration configuration, boolean disable)
    {
        synchronized (this)
        {
            mWifiManager.delete(configuration, disable);
        }
	}

    public boolean isIdle()
    {
        // Compares with the current state object, so it is true only while the machine sits in
        // mIdleState, not in the disconnected state on the way back to it.
        return (getCurrentState() == mIdleState) ? true : false;
    }

    public boolean isAssociated()
    {
        return mWifiManager.isAssociated();
    }

    public boolean isConnectedOrConnecting()
    {
        return mWifiManager.isConnectedOrConnecting();
    }

    public OMWifiInfo getConnectionInfo ()
    {
        OMWifiInfo omInfo = null;
        WifiInfo info = mWifiManager.getConnectionInfo();

        if (info != null)
        {
            // Frequency stays -1 below Lollipop, where it is not read from WifiInfo.
            int frequency = -1;
            if(DeviceInfo.getAndroidSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
            {
                frequency = info.getFrequency();
            }
            omInfo = new OMWifiInfo(info.getSSID(), info.getBSSID(), isHidden(info), info.getIpAddress(),
                    info.getLinkSpeed(), info.getMacAddress(), info.getNetworkId(), info.getRssi(), frequency);
        }
        else
        {
            Log.e(TAG, "getConnectionInfo() is null!");
            // Never returns null. Without connection info it gives a placeholder with empty SSID,
            // BSSID and MAC, network id -1 and frequency -1, so callers see an empty SSID rather
            // than a null result.
            omInfo = new OMWifiInfo("", "", false, 0, 0, "", -1, 0, -1);
        }

        return omInfo;
    }

    //getHiddenSSID() is guarded so that an exception from it only gets logged
    private boolean isHidden (WifiInfo info)
    {
        boolean result = false;

        if (info != null)
        {
            try
            {
                result = info.getHiddenSSID();
            }
            catch(Exception e)
            {
                Log.e(TAG, e.getMessage());
            }
        }

        return result;
    }

    public boolean updateKey(WiFiNetwork wiFiNetwork)
    {
        return mWifiManager.updatekey(wiFiNetwork);
    }

    public boolean isPskAvailable (WiFiNetwork network)
    {
        return mWifiManager.isPskAvailable(network);
    }

    /**
     * Returns false for any mode not matched by the switch; otherwise it returns what the lock's
     * acquire reports.
     */
    public boolean acquireLock (WifiLock mode)
    {
        boolean result = false;

        switch(mode)
        {
            case WIFI_FULLPOWER_LOCK:
            {
                result = mWifiManager.mWifiFullPowerLock.acquire();
                break;
            }

            case WIFI_SCAN_LOCK:
            {
                result = mWifiManager.mWifiScanOnlyLock.acquire();
                break;
            }
        }

        return result;
    }

    /**
     * Mirrors acquireLock, releasing the same lock field for each mode.
     */
    public boolean releaseLock (WifiLock mode)
    {
        boolean result = false;

        switch(mode)
        {
            case WIFI_FULLPOWER_LOCK:
            {
                result = mWifiManager.mWifiFullPowerLock.release();
                break;
            }

            case WIFI_SCAN_LOCK:
            {
                result = mWifiManager.mWifiScanOnlyLock.release();
                break;
            }
        }

        return result;
    }

    @Override
    public void onWifiLinkNotification (WifiLinkEvent event)
    {
        // Only while connecting or initiated can a LinkDisconnected be held back; in every other
        // state, and for every other event, the event goes straight to processWifiLinkEvent.
        if( (getCurrentState() == mLinkConnectingState) || (getCurrentState() == mLinkInitiatedState ) )
        {
            if( event instanceof LinkDisconnectedEvent)
            {
                mDelayedEvent = event;

                Log.i(TAG, "Delaying " + event.getName());

                // A LinkDisconnected seen while connecting or initiated is held for 2000 ms under
                // id DELAYED_MSG_ID instead of being posted now. If the next event names the same
                // network, it cancels this one. If it names another network, the held event is
                // posted right away.
                super.postEvent(event, 2000, DELAYED_MSG_ID);
            }
            else
            {
                processWifiLinkEvent (event);
            }
        }
        else
        {
            processWifiLinkEvent(event);
        }
    }

    /**
     * Example: a LinkDisconnected is held while connecting to network A. If LinkConnected for A
     * then arrives, it is not a switch, the held message is removed, mDelayedEvent is cleared and
     * only LinkConnected is posted. If another LinkDisconnected for A arrives, the early return
     * drops it and the held one stays queued. If an event names network B, the held disconnect is
     * posted first and then the new event.
     */
    private void processWifiLinkEvent(WifiLinkEvent event)
    {
        boolean postIt = true;
        if(mDelayedEvent != null)
        {
            if(isNetworkSwitch(event))
            {
                //a key invalid event is posted for the current network before the delayed disconnect
                if(event instanceof WifiKeyInvalidEvent)
                {
                    // The key-invalid payload is rewritten to name the network of the current
                    // state, so the callback sees the key failure for the network being left, not
                    // the new one.
                    WiFiNetwork wiFiNetwork = getWiFiNetwork(getCurrentState());
                    ((WifiLinkPayload) event.getPayload()).setWifiNetwork(wiFiNetwork);
                    Log.i(TAG,"Got WifiKeyInvalidEvent. Broadcasting this first");
                    super.postEvent(event);
                    postIt = false;
                }
                // The held copy is removed before the event is posted directly, so the disconnect
                // cannot be delivered a second time when the delay runs out.
                removeEvent(DELAYED_MSG_ID);

                Log.i(TAG, "Broadcasting delayed LinkDisconnected because we received " + event.getName());

                super.postEvent(mDelayedEvent);

            }
            else
            {
                // On this path mDelayedEvent and the held message are kept, so the first
                // disconnect still fires when its delay ends.
                if(event instanceof LinkDisconnectedEvent)
                {
                    Log.i (TAG, "Ignoring second instance of LinkDisconnected");
                    return;
                }
            }
        }

        // Runs even when no event is held. Any event that reaches this point also cancels a
        // pending delayed disconnect for the same network, so the disconnect is never delivered.
        removeEvent(DELAYED_MSG_ID);

        mDelayedEvent = null;

        if(postIt)
            super.postEvent(event);
    }
    /**
     * Returns false whenever the current state has no WifiLinkPayload, for example a state holding
     * no network. In that case a held disconnect is never treated as a switch and is cancelled by
     * the next event that is not itself a LinkDisconnected.
     */
    private boolean isNetworkSwitch(WifiLinkEvent event)
    {
        AbstractState currentState = getCurrentState();
        if(currentState != null && currentState.getPayload()!= null && currentState.getPayload() instanceof WifiLinkPayload)
        {
            WiFiNetwork currentNetwork = getWiFiNetwork(currentState);

            WiFiNetwork connectingNetwork = ((WifiLinkPayload) event.getPayload()).getWifiNetwork();
            boolean networkSwitch = !connectingNetwork.isSsidSame(currentNetwork);
            Log.i(TAG, String.format("Current State :%s , Current Network : %s, Connecting network : %s, isNetworkSwitch : %s",
                    currentState.toString(), currentNetwork.toString(), connectingNetwork.toString(), networkSwitch));
            return networkSwitch;
        }
        return false;
    }

    private WiFiNetwork getWiFiNetwork(AbstractState currentState)
    {
        return ((WifiLinkPayload) currentState.getPayload()).getWifiNetwork();
    }

    /**
     * Removes expired entries from the passed list in place and deletes their Android configs, but
     * keeps the entry for the SSID that is currently connected. Example: with current time 5000,
     * an entry for another SSID expiring at 4000 is flushed, one expiring at 6000 stays, and the
     * connected SSID stays whatever its time.
     */
    public void removeConfiguredNetworks (List<LazySsidManager.LazySsidInfo>lazySsids)
    {
        if (lazySsids != null && lazySsids.size() > 0)
        {
            // One timestamp is taken for the whole pass, so every entry is judged against the same
            // moment.
            long currentTime = System.currentTimeMillis();

            // With no connection info, getConnectionInfo gives an empty SSID, so no entry matches
            // it and every expired entry is flushed.
            String connectedSsid = getConnectionInfo().getSSID();

            Iterator<LazySsidManager.LazySsidInfo> itr = lazySsids.iterator();
            while(itr.hasNext())
            {
                LazySsidManager.LazySsidInfo ssidInfo= itr.next();
                long expirationTime = ssidInfo.expireTime;

                if(!ssidInfo.ssid.equals(connectedSsid))
                {
                    if(currentTime >= expirationTime)
                    {
                        Log.i(TAG, "flushing lazy entry ", ssidInfo.toString());

                        // The iterator removes the entry so the list can be changed during the
                        // loop without a ConcurrentModificationException.
                        itr.remove();
                        removeConfiguration(ssidInfo.ssid);
                    }
                }
            }
        }
    }

    /**
     * Does nothing for a null or empty SSID. Otherwise it compares each saved config's SSID, with
     * quotes stripped, against the plain target, and deletes every match, not just the first.
     */
    private void removeConfiguration(String ssidInfo)
    {
        if (ssidInfo != null && ssidInfo.length() > 0)
        {
            List<WifiConfiguration> configuredAccessPt = getConfiguredAccessPts();
            String targetSsid = ssidInfo;

            if (configuredAccessPt != null && configuredAccessPt.size() > 0)
            {
                for (WifiConfiguration cfg : configuredAccessPt)
                {
                    String ssid = cfg.SSID;
                    if (WiFiNetwork.stripSsidQuotes(ssid).equals(targetSsid))
                    {
                        Log.i(TAG, "removing ssid from Android ", targetSsid);
                        // Hidden-SSID configs are skipped, so a hidden network is left configured
                        // even after its lazy entry expires.
                        if(!cfg.hiddenSSID)
                        {
                            // Calls the WifiConfiguration overload of delete with disable false,
                            // which takes the instance lock for each removal.
                            delete(cfg, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The null check matters only in theory, since the constructor always assigns mWifiManager
     * before this can be called.
     */
    public void setNetworkConfigStore(ISMCNetworkConfigStore networkConfigStore)
    {
        if(mWifiManager != null)
        {
            mWifiManager.setNetworkConfigStore(networkConfigStore);
        }
    }

    /**
     * Shuts down only the manager. The machine, the handler registrations and mIsInitialized are
     * left as they are, so a later initialize call does nothing.
     */
    public void uninitialize()
    {
        synchronized (this)
        {
            mWifiManager.uninitialize();
        }
    }

    /**
     * Saves the network and credentials through the manager under the instance lock and returns
     * whether the manager reports success.
     */
    public boolean saveNetwork(WiFiNetwork wiFiNetwork, Credentials credential)
    {
        synchronized (this)
        {
            return mWifiManager.saveConfiguration(wiFiNetwork, credential);
        }
    }

    /**
     * Only asks the manager for the security type of the given config, under the same lock as the
     * config-changing calls.
     */
    public String getWifiConfigurationSecurity(WifiConfiguration wifiConfiguration)
    {
        synchronized (this)
        {
            return mWifiManager.getWifiConfigurationSecurity(wifiConfiguration);
        }
    }
}
