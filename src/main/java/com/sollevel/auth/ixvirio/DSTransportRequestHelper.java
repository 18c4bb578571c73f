package com.sollevel.auth.ixvirio;

import android.content.Context;
import android.net.Network;

import com.sollevel.conn.ActiveTransportNetwork;
import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.conn.NetworkTransportHelper.NetworkTransportStatusCode;
import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMTransportAvailableEvent;
import com.sollevel.events.OMTransportLostEvent;
import com.sollevel.jsonlog.connection.Log;
import com.sollevel.receiver.OMEventReceiver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Requests a Wi-Fi transport and subscribes to transport notifications in order to get the active
 * transport Network object.
 */

public class DSTransportRequestHelper
{
    private static final String TAG = "OM.DS.DSTransportRequestHelper";

    // Specify the device available transport
    private NetworkTransportHelper mTransportHelper;

    private CountDownLatch mTransportAvailableSignal;

    private TransportAvailableReceiver mTransportAvailableReceiver;
    private TransportLossReceiver mTransportLossReceiver;

    private Context mContext;

    // Transport network obtained when the requested transport becomes available
    private Network mTransportNetwork = null;

    // A flag to indicate whether requested transport is available or not. Additional availability
    // notifications are ignored while it is set.
    private boolean mIsTransportAvailable;

    public DSTransportRequestHelper(Context context)
    {
        mContext = context;
    }

    /**
     * Request network to transport go through Android's API.
     * @return a network transport status code
     */
    public NetworkTransportStatusCode setTransport()
    {
        // Starts as NOT_REQUESTED so that, if no helper instance is returned, the caller gets that
        // code and no request is made.
        NetworkTransportStatusCode requestStatusCode = NetworkTransportStatusCode.NOT_REQUESTED;
        // Cleared before the receivers are subscribed, so an availability event from a previous
        // request cannot be taken as the answer to this one.
        mIsTransportAvailable = false;
        // Receivers are subscribed before requestNetwork so an availability event raised during
        // the request is not missed; each call makes new receivers, so call resetTransport between
        // requests to drop the old ones.
        registerTransportReceivers();

        mTransportHelper = getNetworkTransportHelper();
        if (mTransportHelper != null) {
            // Reset the latch to the required counters to be on the safe side before use.
            mTransportAvailableSignal = new CountDownLatch(1);

            mTransportNetwork = null;
            requestStatusCode = mTransportHelper.requestNetwork(EnumTransportNetwork.TRANSPORT_NETWORK_WIFI);
        }

        // When the request reports AVAILABLE at once, the latch is released here so a later wait
        // returns without the five-second delay; mIsTransportAvailable is left as it is, so the
        // result still depends on an availability event.
        if (requestStatusCode == NetworkTransportStatusCode.AVAILABLE) {
            setTransportAvailableSignal();
        } else {
            Log.i(TAG, "Requested network transport to Wi-Fi");
        }
        return requestStatusCode;
    }

    /**
     * Get the NetworkTransportHelper instance.
     * @return NetworkTransportHelper object
     */
    protected final NetworkTransportHelper getNetworkTransportHelper()
    {
        return NetworkTransportHelper.getInstance(mContext);
    }

    /**
     * Returns the transport availability and waits till either the signal
     * is set or times out after 5 seconds.
     * @return mIsTransportAvailable flag
     */
    public boolean getTransportAvailability()
    {
        // Waits up to 5000 ms and then returns the flag whether or not the latch was released;
        // false means no availability event arrived in time, or a loss event followed it.
        waitForResult(5000);
        return mIsTransportAvailable;
    }

    public Network getTransportNetwork()
    {
        return mTransportNetwork;
    }

    private void waitForResult(long timeout)
    {
        try {
            Log.d(TAG, "Waiting for mTransportAvailableSignal Result...");
            // Throws NullPointerException if setTransport never created the latch; the catch below
            // logs it and the flag is returned unchanged.
            mTransportAvailableSignal.await(timeout, TimeUnit.MILLISECONDS);
            Log.d(TAG, "Waiting for mTransportAvailableSignal Result Done");
        } catch (InterruptedException ie) {
            Log.e(TAG, ie);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    /**
     * Counting down a latch already at zero has no effect, so a repeated signal is harmless.
     */
    private void setTransportAvailableSignal()
    {
        try {
            Log.d(TAG, "Setting Transport Available Signal");
            mTransportAvailableSignal.countDown();
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    public void resetTransport()
    {
        // Only unsubscribes; the stored Network and the availability flag keep their last values.
        unregisterTransportReceivers();
    }

    private void registerTransportReceivers()
    {
        mTransportAvailableReceiver = new TransportAvailableReceiver();
        mTransportLossReceiver = new TransportLossReceiver();
        EventCenter.getInstance().subscribe(OMTransportAvailableEvent.class, mTransportAvailableReceiver);
        EventCenter.getInstance().subscribe(OMTransportLostEvent.class, mTransportLossReceiver);
    }

    private void unregisterTransportReceivers()
    {
        EventCenter.getInstance().unsubscribe(mTransportAvailableReceiver);
        EventCenter.getInstance().unsubscribe(mTransportLossReceiver);
        mTransportAvailableReceiver = null;
        mTransportLossReceiver = null;
    }

    /**
     * Listens for transport connection loss, marks the transport as unavailable and clears the
     * stored transport network.
     */
    private class TransportLossReceiver extends OMEventReceiver<OMTransportLostEvent>
    {
        @Override
        public void onEvent(OMTransportLostEvent event)
        {
            if (event == null) {
                return;
            }
            // The flag is cleared even when the event has no transport network, while the stored
            // Network is cleared only when one is present.
            mIsTransportAvailable = false;
            ActiveTransportNetwork activeTransport = event.getTransportNetwork();
            if (activeTransport != null) {
                Log.i(TAG, "onLost:", activeTransport.getNetwork());
                mTransportNetwork = null;
            }
        }
    }

    /**
     * Stores the active Network object broadcast with the transport availability event and
     * signals the waiting caller.
     */
    private class TransportAvailableReceiver extends OMEventReceiver<OMTransportAvailableEvent>
    {
        @Override
        public void onEvent(OMTransportAvailableEvent event)
        {
            if (event == null) {
                return;
            }
            // Ignore additional onAvailable events and just return.
            if (mIsTransportAvailable) {
                return;
            }

            ActiveTransportNetwork activeTransport = event.getTransportNetwork();
            if (activeTransport != null) {
                mTransportNetwork = activeTransport.getNetwork();
                Log.i(TAG, "onAvailable:", mTransportNetwork);

                // The flag is set before the latch is released so that a caller woken by the latch
                // sees true.
                mIsTransportAvailable = true;
                setTransportAvailableSignal();
            } else {
                // The latch is not released here, so the waiting caller runs on to its timeout and
                // gets false.
                Log.e(TAG, "invalid active transport");
            }
            
        }
    }
}
