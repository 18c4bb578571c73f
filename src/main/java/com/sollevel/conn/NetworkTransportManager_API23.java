/*
 * Requests a single Wi-Fi or cellular network from Android's ConnectivityManager and follows it
 * through the NetworkCallback methods overridden here. requestNetwork registers this object for a
 * NOT_RESTRICTED request and returns at once. The result then arrives through callbacks:
 * onAvailable records the network and broadcasts an available event, onCapabilitiesChanged stores
 * capabilities and broadcasts a validated event, and onLost broadcasts a lost event, unregisters
 * the callback and clears every field. bindProcessToNetwork binds the process to the network that
 * onAvailable recorded, and its result is what lets a repeat requestNetwork for the same transport
 * return AVAILABLE.
 */
package com.sollevel.conn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMInternetValidatedEvent;
import com.sollevel.events.OMTransportAvailableEvent;
import com.sollevel.events.OMTransportLostEvent;
import com.sollevel.jsonlog.connection.Log;

/**
 * The same instance is both the manager and the callback, so the object passed to requestNetwork
 * is the one that releaseNetwork later unregisters.
 */
public class NetworkTransportManager_API23 extends ConnectivityManager.NetworkCallback  implements NetworkTransportHelper.INetworkTransportManager{
    private static String TAG = "OM." + NetworkTransportManager_API23.class.getSimpleName();
    /**
     * NONE means no callback is registered, so this field doubles as the registration flag checked
     * by requestNetwork and releaseNetwork.
     */
    private EnumTransportNetwork mLastRequestedTransport = EnumTransportNetwork.NONE;
    private ConnectivityManager mConnectivityManager;
    private Network mTransportNetwork;
    private ActiveTransportNetwork mActiveTransport;
    /**
     * Set only from the result of bindProcessToNetwork and reset in onLost; a network reported by
     * onAvailable does not count as available until the process is bound to it.
     */
    private Boolean mIsNetworkAvailable = false;
    private NetworkCapabilities mNetworkCapabilities;

    NetworkTransportManager_API23(ConnectivityManager connectivityManager) {
        mConnectivityManager = connectivityManager;
        mTransportNetwork = null;
    }

    @Override
    public NetworkTransportHelper.NetworkTransportStatusCode requestNetwork(EnumTransportNetwork transport) {
        NetworkTransportHelper.NetworkTransportStatusCode stat = NetworkTransportHelper.NetworkTransportStatusCode.NOT_REQUESTED;
        NetworkRequest networkRequest;
        // For example, after Wi-Fi was requested and bound, asking for Wi-Fi again returns
        // AVAILABLE without a new request, while asking for cellular releases Wi-Fi and requests
        // again.
        if (mIsNetworkAvailable && mLastRequestedTransport == transport) {
            return NetworkTransportHelper.NetworkTransportStatusCode.AVAILABLE;
        }

        try {
            if (mConnectivityManager != null) {
                // the callback can be registered only once, so drop any earlier request first
                if (mLastRequestedTransport != EnumTransportNetwork.NONE) {
                    releaseNetwork();
                }
                // create a network request
                networkRequest = new NetworkRequest.Builder()
                        .addTransportType(getTransportMedia(transport))
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        .build();
                if (networkRequest != null) {
                    Log.i(TAG, "requestNetwork:", transport);
                    // to trigger request only and requestNetwork call will return immediately
                    mConnectivityManager.requestNetwork(networkRequest, this);
                    // Recorded only after the request call returns without throwing, so a failed
                    // request leaves the transport state as NONE after the release above.
                    mLastRequestedTransport = transport;
                    // REQUESTED only means the request was registered; the network itself is
                    // delivered later through onAvailable.
                    stat = NetworkTransportHelper.NetworkTransportStatusCode.REQUESTED;
                } else {
                    Log.e("not a valid network request");
                }
            } else {
                Log.e(TAG, "failed to get", Context.CONNECTIVITY_SERVICE, "service");
            }
        } catch (Exception e) {
            // Any exception, including one thrown by requestNetwork, is only logged, and the
            // method returns NOT_REQUESTED.
            Log.e(TAG, e.getMessage());
        }
        return stat;
    }

    @Override
    public boolean releaseNetwork() {
        // Returns false only when there is no ConnectivityManager; a release when nothing was
        // requested does nothing and still returns true.
        boolean stat = true;
        Log.d(TAG, "releaseNetwork");
        if (mConnectivityManager != null) {
            //if our last requested transport is not NONE, then release the currently active transport
            if (mLastRequestedTransport != EnumTransportNetwork.NONE) {
                // Unregistering the callback also releases the network request that was made with
                // it.
                mConnectivityManager.unregisterNetworkCallback(this);
                mLastRequestedTransport = EnumTransportNetwork.NONE;
                mTransportNetwork = null;
            }
        } else {
            Log.e(TAG, "failed to get", Context.CONNECTIVITY_SERVICE, "service");
            stat = false;
        }
        return stat;
    }

    @Override
    public boolean evaluate(boolean connectivity) {
        /*
        * this gets current network in use, which may or may not be the one
        * that is requested, because system might dynamically change it.
        * as a result, we want to update the current network based on the callback
        * e.g. onLost, onAvailable
        */
        boolean stat = true;
        Log.d(TAG, "evaluateNetwork");
        if (mConnectivityManager != null) {
            // evaluate validation on the active transport network
            if (mActiveTransport != null) {
                Network network = mActiveTransport.getNetwork();
                Log.i(TAG, String.format("reportNetworkConnectivity on network %d as %b", network.hashCode(), connectivity));
                // Tells the system whether the network actually works, which can make it
                // re-evaluate that network; the method returns true even when there is no active
                // transport to report on.
                mConnectivityManager.reportNetworkConnectivity(network, connectivity);
            } else {
                Log.e(TAG, "no active transport network");
            }
        } else {
            Log.e(TAG, "failed to get", Context.CONNECTIVITY_SERVICE, "service");
            stat = false;
        }
        return stat;
    }

    @Override
    public boolean bindProcessToNetwork() {
        // Binding routes the process's default traffic over the requested network; if onAvailable
        // has not run yet, mTransportNetwork is still null here.
        mIsNetworkAvailable = mConnectivityManager.bindProcessToNetwork(mTransportNetwork);
        return mIsNetworkAvailable;
    }

    @Override
    public NetworkCapabilities getNetworkCapabilities() {
        return mNetworkCapabilities;
    }

    @Override
    public void onAvailable(Network network) {
        if (network != null) {
            Log.i(TAG, "onAvailable,", "Network:", network.toString());
            super.onAvailable(network);
            // update the current transport
            mActiveTransport = new ActiveTransportNetwork(network);
            mTransportNetwork = network;
            // The fields are set before the broadcast, so listeners that call getTransportNetwork
            // during the event already see the new network.
            EventCenter.getInstance().broadcast(new OMTransportAvailableEvent(mActiveTransport));
        } else {
            Log.e(TAG, "invalid active transport network");
        }
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Log.v(TAG, "onLinkPropertiesChanged,", "Network:", network.toString(), "LinkProperties:", linkProperties.toString());
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    @Override
    public void onLosing(Network network, int maxMsToLive) {
        Log.i(TAG, "onLosing,", "Network:", network.toString(), "maxMsToLive:", maxMsToLive);
        super.onLosing(network, maxMsToLive);
    }

    @Override
    public void onLost(Network network) {
        if (network != null) {
            Log.i(TAG, "onLost,", "Network:", network.toString());
            super.onLost(network);
            // since we've support only 1 transport network at any given time, on lost, we restart releasing it
            EventCenter.getInstance().broadcast(new OMTransportLostEvent(new ActiveTransportNetwork(network)));
            // Releasing unregisters the callback, so this request gets no further callbacks; the
            // fields are then cleared so the next requestNetwork starts from scratch.
            releaseNetwork();
            mIsNetworkAvailable = false;
            mTransportNetwork = null;
            mNetworkCapabilities = null;
            // Passing null removes the process binding, so traffic goes back to the system default
            // network.
            mConnectivityManager.bindProcessToNetwork(null);
            mActiveTransport = null;
        } else {
            Log.e(TAG, "invalid active transport network");
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities); // capabilities has connections type wifi, cell and internet validated as well

        mNetworkCapabilities = networkCapabilities;
        // The event fires only for the network recorded by onAvailable and only once the system
        // marks it VALIDATED; it carries the requested transport type, not the network itself.
        if (mTransportNetwork.equals(network) && mNetworkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            EventCenter.getInstance().broadcast(new OMInternetValidatedEvent(mLastRequestedTransport));
        }
    }

    @Override
    public Network getTransportNetwork() {
        return mTransportNetwork;
    }

    /**
     * Maps the app's transport enum to a NetworkCapabilities transport constant, for example
     * TRANSPORT_NETWORK_WIFI to TRANSPORT_WIFI; any other value, NONE included, is logged and
     * treated as cellular.
     */
    private int getTransportMedia(EnumTransportNetwork transport) {
        int transportmedia;
        switch (transport){
            case TRANSPORT_NETWORK_WIFI:
                transportmedia = NetworkCapabilities.TRANSPORT_WIFI;
                break;
            case TRANSPORT_NETWORK_CELLULAR:
                transportmedia = NetworkCapabilities.TRANSPORT_CELLULAR;
                break;
            default:
                Log.e(TAG, "unsupported type:", transport);
                transportmedia = NetworkCapabilities.TRANSPORT_CELLULAR;
        }
        return transportmedia;
    }
}
