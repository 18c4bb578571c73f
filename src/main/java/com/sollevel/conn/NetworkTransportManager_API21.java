package com.sollevel.conn;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.eventcenter.EventCenter;
import com.sollevel.events.OMTransportAvailableEvent;
import com.sollevel.events.OMTransportLostEvent;
import com.sollevel.jsonlog.connection.Log;

/**
 * Specify which network we prefer for internet traffic.
 */
public class NetworkTransportManager_API21 extends ConnectivityManager.NetworkCallback implements NetworkTransportHelper.INetworkTransportManager  {

    private static String TAG = "OM.NetworkTransportManager_API21";
    private Network mTransportNetwork;
    private ActiveTransportNetwork mActiveTransport;
    /**
     * Set only by bindProcessToNetwork and cleared on loss; together with the last transport it
     * short-circuits repeat requests.
     */
    private Boolean mIsNetworkAvailable;
    private ConnectivityManager mConnectivityManager;
    /**
     * NONE means no callback is registered; releaseNetwork relies on this to avoid unregistering
     * an unregistered callback.
     */
    private EnumTransportNetwork mLastRequestedTransport;
    private NetworkCapabilities mNetworkCapabilities;

    /**
     * Constructor.
     *
     * @param cm A reference to ConnectivityManager
     */
    NetworkTransportManager_API21(final ConnectivityManager cm) {
        mLastRequestedTransport = EnumTransportNetwork.NONE;
        mIsNetworkAvailable = false;
        mConnectivityManager = cm;
        mTransportNetwork = null;
    }

    /**
     * Request a transport network to be used for best internet connection
     *
     * @param transport The transport type to be requested.
     */
    public NetworkTransportHelper.NetworkTransportStatusCode requestNetwork(EnumTransportNetwork transport) {

        // A repeat request for the same transport after a successful bind returns AVAILABLE
        // without registering this callback again.
        if (mIsNetworkAvailable && mLastRequestedTransport == transport) {
            return NetworkTransportHelper.NetworkTransportStatusCode.AVAILABLE;
        }

        try {

            if (mConnectivityManager != null) {

                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // An unsupported transport maps to 0 here, which is not rejected before the
                // request is built.
                builder.addTransportType(getTransportMedia(transport));

                // requesting a network that isn't restricted
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);

                NetworkRequest request = builder.build();

                if (request != null) {
                    Log.i(TAG, "requestNetwork:" , transport);
                    // This object is the callback, so only one request can be outstanding; its
                    // result arrives later in onAvailable.
                    releaseNetwork();
                    mConnectivityManager.requestNetwork(request, this);
                    // Recorded only after requestNetwork returns, so an exception leaves no
                    // transport recorded.
                    mLastRequestedTransport = transport; // save last requested network
                    return NetworkTransportHelper.NetworkTransportStatusCode.REQUESTED;
                } else {
                    Log.e("not a valid network request");
                    return NetworkTransportHelper.NetworkTransportStatusCode.NOT_REQUESTED;
                }

            } else {
                Log.e(TAG, "failed to get","connectivity", "service");
                return NetworkTransportHelper.NetworkTransportStatusCode.NOT_REQUESTED;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return NetworkTransportHelper.NetworkTransportStatusCode.NOT_REQUESTED;
        }
    }

    /**
     * Unregisters the pending network request, if any.
     *
     * @return true if the network successfully released
     */
    public boolean releaseNetwork() {

        Log.d(TAG, "releaseNetwork");

        boolean okReleased = true;

        if (mConnectivityManager != null) {

            // releaseNetwork also clears the process binding and the active transport.
            if (mLastRequestedTransport != EnumTransportNetwork.NONE) {
                mConnectivityManager.unregisterNetworkCallback(this);
                mLastRequestedTransport = EnumTransportNetwork.NONE; //reset last requested network
                mTransportNetwork = null;
                if (mIsNetworkAvailable) {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                    mIsNetworkAvailable = false;
                }
                mActiveTransport = null;
            }

        } else {
            Log.e(TAG, "failed to get","connectivity", "service");
            okReleased = false;
        }

        return okReleased;
    }

    /**
     * Reports the active transport network as bad so it gets re-evaluated
     * @param unvalidated
     */
    public boolean evaluate(boolean unvalidated) {

        Log.d(TAG, "evaluateNetwork");

        boolean evaluateOk = true;

        if (mConnectivityManager != null) {
            // With no active transport, nothing is reported yet the method still returns true.
            if (mActiveTransport != null) {
                Network network =  mActiveTransport.getNetwork();
                mConnectivityManager.reportBadNetwork(network);
            } else {
                Log.e(TAG,"no active transport network");
            }
        } else {
            Log.e(TAG, "failed to get","connectivity", "service");
            evaluateOk = false;
        }

        return evaluateOk;
    }

    /**
     * Makes the transport network the default network of this process.
     */
    public boolean bindProcessToNetwork() {
        // Passing null, before onAvailable runs, clears the process binding and the result is
        // still stored as availability.
        mIsNetworkAvailable = ConnectivityManager.setProcessDefaultNetwork(mTransportNetwork);
        return mIsNetworkAvailable;
    }

    public NetworkCapabilities getNetworkCapabilities() {
        return mNetworkCapabilities;
    }

    /**
     * Called when the framework connects and has declared a new network ready for use
     *
     * @param network The transport network
     */
    public void onAvailable(Network network) {

        if (network != null) {

            Log.i(TAG, "onAvailable,", "Network:", network.toString());
            super.onAvailable(network);

            // Wrapped before the broadcast so listeners receive a handle that can open connections
            // on this network.
            mActiveTransport = new ActiveTransportNetwork(network);
            mTransportNetwork = network;
            EventCenter.getInstance().broadcast(new OMTransportAvailableEvent(mActiveTransport));
        } else {
            Log.e(TAG,"invalid active transport network");
        }
    }

    /**
     * Called when the link properties of the network change.
     *
     * @param network    The active transport network
     * @param linkProperties The new link properties
     */
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Log.v(TAG, "onLinkPropertiesChanged,", "Network:", network.toString(), "LinkProperties:",linkProperties.toString());
        super.onLinkPropertiesChanged(network, linkProperties);
    }

    /**
     * Called when the framework is about to lose connectivity for this current request
     *
     * @param network      The lost network
     * @param maxMsToLive The time in ms the network is expected to stay connected
     */
    public void onLosing(Network network, int maxMsToLive) {
        Log.i(TAG, "onLosing,", "Network:", network.toString(), "maxMsToLive:",maxMsToLive);
        super.onLosing(network, maxMsToLive);
    }

    /**
     * Called when the transport network is lost
     *
     * @param network The lost network
     */
    public void onLost(Network network) {

        if (network != null) {
            Log.i(TAG, "onLost,", "Network:", network.toString());
            super.onLost(network);
            // The event wraps the lost network itself, which may differ from the tracked
            // transport.
            EventCenter.getInstance().broadcast(new OMTransportLostEvent(new ActiveTransportNetwork(network)));
            // Releasing first unregisters the callback, so no further callbacks arrive for this
            // request.
            releaseNetwork();

            //reset the states
            mIsNetworkAvailable = false;
            mTransportNetwork = null;
            mNetworkCapabilities = null;

            // Reset the process global setting
            ConnectivityManager.setProcessDefaultNetwork(null);

            mActiveTransport = null;
        } else {
            Log.e(TAG, "invalid active transport network");
        }
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        super.onCapabilitiesChanged(network, capabilities);
        // Stores the latest capabilities for any network this callback reports, not only the bound
        // one.
        mNetworkCapabilities = capabilities;
    }

    public Network getTransportNetwork(){
        return mTransportNetwork;
    }

    /**
     * @return Android network type constant
     */
    private int getTransportMedia(EnumTransportNetwork transport) {

        // 0 is returned for unsupported transports and is also the value of TRANSPORT_CELLULAR, so
        // an unknown transport requests cellular.
        int type = 0;

        switch (transport) {
            case TRANSPORT_NETWORK_CELLULAR:
                type = NetworkCapabilities.TRANSPORT_CELLULAR;
                break;

            case TRANSPORT_NETWORK_WIFI:
                type = NetworkCapabilities.TRANSPORT_WIFI;
                break;
            default:
                Log.e(TAG, "unsupported type:", transport);
                break;
        }
        return type;
    }
}
