/*
 * Drives the Wi-Fi transport request step of the connection state machine, ending in an internet
 * check. On entry it subscribes its two receivers to transport available and lost events, asks the
 * transport helper for Wi-Fi, and posts a PreAmIonEvent at once if the helper answers AVAILABLE.
 * Otherwise the event is posted when an available event arrives. mIsTransportAvailable links the
 * two receivers: a loss clears it, and the next available event posts the check again. onExit
 * unsubscribes the receivers.
 */
package com.sollevel.conn.states;

import android.net.Network;

import com.sollevel.conn.ActiveTransportNetwork;
import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.conn.events.PreAmIonEvent;
import com.sollevel.conn.payload.WifiTransportRequestPayload;
import com.sollevel.conn.wlan.WiFiNetwork;
import com.sollevel.constants.EnumConnectionStatus;
import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.data.Config;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMTransportAvailableEvent;
import com.sollevel.events.OMTransportLostEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;
import com.sollevel.util.AmIOnEntry;
import com.sollevel.util.AppParams;
import com.sollevel.util.Constants;

import java.util.ArrayList;

public class WifiTransportRequestState extends ConnectionState
{
    private TransportLossReceiver mTransportLossReceiver;
    private TransportAvailableReceiver mTransportAvailableReceiver;
    private NetworkTransportHelper mTransportHelper;
    /**
     * False on entry and after a loss, true once an available event has posted the check; it stops
     * repeated available events from posting duplicate checks.
     */
    private boolean mIsTransportAvailable;
    private WiFiNetwork mWifiNetwork;
    
    public WifiTransportRequestState(ConnectionManagerSM sm)
    {
        super("WifiTransportRequestState", sm);
    }
    
    @Override
    public void onEnter()
    {
        super.onEnter();
        // Cleared on each entry so a value left from an earlier visit can't suppress the first
        // available event.
        mIsTransportAvailable = false;
        WifiTransportRequestPayload payload = (WifiTransportRequestPayload) getPayload();
        // With no payload the state returns before subscribing or requesting, so it does nothing
        // until it is exited.
        if (payload == null)
        {
            Log.e(TAG, "received null payload in WifiTransportRequestState");
            return;
        }
        // Subscribed before the request so an available event raised in response to it is not
        // missed.
        registerTransportReceivers();
        mWifiNetwork = (WiFiNetwork) payload.getNetwork();
        mConnectionManagerSM.notifyConnectionSwitch();
        mTransportHelper = getNetworkTransportHelper();
        if (mTransportHelper != null)
        {
            // AVAILABLE means Wi-Fi is already usable, so the internet check is posted now; any
            // other status leaves it to TransportAvailableReceiver.
            if (mTransportHelper.requestNetwork(EnumTransportNetwork.TRANSPORT_NETWORK_WIFI) == NetworkTransportHelper.NetworkTransportStatusCode.AVAILABLE)
            {
                postPreAmIOnEvent();
            }
            else
            {
                Log.i(TAG, "Request network transport to Wi-Fi");
            }
        }
    }

    @Override
    public void onExit()
    {  
        super.onExit();
        // After exit the receivers must not post checks or broadcasts on behalf of this state.
        unregisterTransportReceivers();
    }

    /**
     * Register Wifi transport receivers
     */
    private void registerTransportReceivers()
    {
        mTransportAvailableReceiver = new TransportAvailableReceiver();
        mTransportLossReceiver = new TransportLossReceiver();
        EventCenter.getInstance().subscribe(OMTransportAvailableEvent.class, mTransportAvailableReceiver);
        EventCenter.getInstance().subscribe(OMTransportLostEvent.class, mTransportLossReceiver);
    }
    
    /**
     * Unregister Wifi transport receivers
     */
    private void unregisterTransportReceivers()
    {
        EventCenter.getInstance().unsubscribe(mTransportAvailableReceiver);
        EventCenter.getInstance().unsubscribe(mTransportLossReceiver);
        mTransportAvailableReceiver = null;
        mTransportLossReceiver = null;
    }
    
    /**
     * Post a PreAmIonEvent
     */
    private void postPreAmIOnEvent()
    {
        // Read again here because this method also runs from the available receiver, not only from
        // onEnter.
        WifiTransportRequestPayload payload = (WifiTransportRequestPayload) getPayload();
        if (payload == null)
        {
            Log.e(TAG, "received null payload - failure to start internet check");
            return;
        }
        WiFiNetwork wifi = (WiFiNetwork) payload.getNetwork();
        PreAmIonEvent eve = new PreAmIonEvent(payload.getConnectionMode(), wifi);
        // The configured list is preferred; if it is null, a one-entry default built from the
        // configured URL is used.
        ArrayList<AmIOnEntry> aList = Config.getInstance(mAppContext).getAmIOnList();
        if (aList == null)
        {
            Log.e(TAG, "no AmIOn entry configured, getting default config");
            aList = getDefaultAmIOnList();
        }
        if (aList != null)
        {
            eve.setAmIOnConfig(aList);
        }
        // The check gets the state's accumulator, so its results land in the same connection
        // record.
        eve.setAccumulator(super.getAccumulator());
        super.postEvent(eve);
    }
    
    /**
     * Get the default AmIOn list
     */
    private ArrayList<AmIOnEntry> getDefaultAmIOnList()
    {
        ArrayList<AmIOnEntry> aList = new ArrayList<AmIOnEntry>();
        // One entry pairing the configured AmIOn URL with the expected response and the app's user
        // agent.
        AmIOnEntry ent = new AmIOnEntry(Config.getInstance(mAppContext).getAmIOnUrl(), AppParams.getAmIOnResponse(), Constants.USER_AGENT);
        aList.add(ent);
        return aList;
    }

    /**
     * Transport loss event receiver
     */
    private class TransportLossReceiver extends OMEventReceiver <OMTransportLostEvent>
    {
        @Override
        public void onEvent(OMTransportLostEvent event)
        {
            if (event != null)
            {
                // Clearing the flag lets the next available event start a fresh internet check.
                mIsTransportAvailable = false;
                ActiveTransportNetwork activeTransport = event.getTransportNetwork();
                if (activeTransport != null)
                {
                    Network network = activeTransport.getNetwork();
                    Log.i(TAG, "onLost:", network);
                }
            }
        }
    }
    
    /**
     * Transport available event receiver
     */
    private class TransportAvailableReceiver extends OMEventReceiver <OMTransportAvailableEvent>
    {
        @Override
        public void onEvent(OMTransportAvailableEvent event)
        {
            // Only the first available event after entry or after a loss is acted on; later ones
            // are ignored until a loss clears the flag.
            if (event != null && !mIsTransportAvailable)
            {
                ActiveTransportNetwork activeTransport = event.getTransportNetwork();
                if (activeTransport != null)
                {
                    Network network = activeTransport.getNetwork();
                    Log.i(TAG, "onAvailable:", network);
                    broadcastConnectionEvent(EnumConnectionStatus.WIFI_TRANSPORT_AVAILABLE, mWifiNetwork);
                    
                    postPreAmIOnEvent();
                    
                    // Set only after a valid transport was handled; an event with no transport
                    // leaves the flag false so a later event can still post.
                    mIsTransportAvailable = true;
                }
                else
                {
                    Log.e(TAG, "invalid active transport");
                }
            }
        }
    }
}
