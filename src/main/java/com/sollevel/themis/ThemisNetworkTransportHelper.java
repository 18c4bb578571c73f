/*
 * Requests a cellular or Wi-Fi network from ConnectivityManager and reports it to one listener,
 * using a single shared instance that is itself the registered NetworkCallback. requestNetwork
 * builds a NOT_RESTRICTED request for the mapped transport, unregisters any earlier registration
 * and registers this object. onAvailable then stores the Network and hands it to the listener
 * once. onLost and releaseNetwork clear the stored network, the listener and the recorded
 * transport, and unregister when a transport is recorded. mLastRequestedTransport,
 * mIsNetworkAvailable and mTransportNetwork are read by all these paths and are reset together.
 */
package com.sollevel.themis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.sollevel.conn.NetworkTransportHelper;
import com.sollevel.constants.EnumTransportNetwork;
import com.sollevel.util.Log;

public class ThemisNetworkTransportHelper extends ConnectivityManager.NetworkCallback {

    public static final String TAG = "OM.ThemisNetworkTransportHelper";

    /**
     * Created lazily by getInstance; the Context given on the first call is the one kept, and
     * later calls ignore their context argument.
     */
    private static ThemisNetworkTransportHelper mThemisNetworkTransportHelper = null;
    private  final Context mContext;
    private  ConnectivityManager mConnectivityManager;
    private  IThemisNetworkTransportCallback mThemisTransportHelperCallback;
    /**
     * NONE means no request is recorded; requestNetwork and releaseNetwork call
     * unregisterNetworkCallback only when this is not NONE.
     */
    private EnumTransportNetwork mLastRequestedTransport = EnumTransportNetwork.NONE;
    /**
     * Set by onAvailable and cleared on each reset; it suppresses repeat onAvailable reports and
     * lets requestNetwork return AVAILABLE early.
     */
    private Boolean mIsNetworkAvailable = false;
    private Network mTransportNetwork;

    private ThemisNetworkTransportHelper(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager) mContext.
                getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static ThemisNetworkTransportHelper getInstance(Context context) {
        if (mThemisNetworkTransportHelper == null) {
            mThemisNetworkTransportHelper = new ThemisNetworkTransportHelper(context);
        }
        return mThemisNetworkTransportHelper;
    }

    public NetworkTransportHelper.NetworkTransportStatusCode requestNetwork(EnumTransportNetwork network,
                                                     IThemisNetworkTransportCallback callback) {

        // Replaced even on the early AVAILABLE return, where onAvailable will not fire again, so
        // that caller should read getTransportNetwork instead of waiting for the listener.
        mThemisTransportHelperCallback = callback;

        // if we already requested the same network and it's available then return
        if (mIsNetworkAvailable && mLastRequestedTransport == network) {
            return NetworkTransportHelper.NetworkTransportStatusCode.AVAILABLE;
        }

        try {

            if (mConnectivityManager != null) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                // getTransportMedia logs unmapped transports and requests them as cellular.
                builder.addTransportType(getTransportMedia(network));
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
                NetworkRequest request = builder.build();

                if (request != null) {
                    Log.i(TAG, "requestNetwork:", network);
                    // The request stays registered until releaseNetwork or a later request
                    // unregisters this callback; a second request only happens after the
                    // availability check fails.
                    if (mLastRequestedTransport != EnumTransportNetwork.NONE) {
                        mConnectivityManager.unregisterNetworkCallback(this);
                        mLastRequestedTransport = EnumTransportNetwork.NONE;
                        // Cleared here because onAvailable ignores calls while this is true;
                        // without it the new registration's network would not be reported.
                        mIsNetworkAvailable = false;
                        mTransportNetwork = null;
                    }
                    mConnectivityManager.requestNetwork(request, this);
                    // Recorded only after requestNetwork returns, so a thrown exception leaves no
                    // transport recorded.
                    mLastRequestedTransport = network;
                    return NetworkTransportHelper.NetworkTransportStatusCode.REQUESTED;
                } else {
                    Log.e("not a valid network request");
                    return NetworkTransportHelper.NetworkTransportStatusCode.NOT_REQUESTED;
                }

            } else {
                Log.e(TAG, "failed to get", Context.CONNECTIVITY_SERVICE, "service");
                return NetworkTransportHelper.NetworkTransportStatusCode.NOT_REQUESTED;
            }

        } catch (Exception e) {
            // Any exception, for example from the ConnectivityManager calls, yields NOT_REQUESTED;
            // state already reset before the throw stays reset.
            Log.e(TAG, e.getMessage());
            return NetworkTransportHelper.NetworkTransportStatusCode.NOT_REQUESTED;
        }

    }

    public Network getTransportNetwork() {
        return mTransportNetwork;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);

        // Only the first non-null network after a reset is reported, and only while a listener is
        // set; after releaseNetwork the listener is null and the call is ignored.
        if (network != null && mThemisTransportHelperCallback != null &&
                !mIsNetworkAvailable) {
            mIsNetworkAvailable = true;
            mTransportNetwork = network;
            mThemisTransportHelperCallback.OnNetworkAvailable(mTransportNetwork);

        }

    }

    @Override
    public void onLost(Network network) {

        if (network != null) {
            Log.i(TAG, "onLost,", "Network:", network.toString());
            super.onLost(network);
            // Loss is not forwarded to the listener: releaseNetwork drops it and unregisters, so a
            // new requestNetwork call is needed to get a network again.
            releaseNetwork();
        } else {
            Log.e(TAG, "invalid active transport network");
        }

    }

    /**
     * Returns false only when ConnectivityManager could not be obtained; the local state is
     * cleared in either case.
     */
    public boolean releaseNetwork() {
        boolean result = true;
        Log.d(TAG, "releaseNetwork");
        mIsNetworkAvailable = false;
        mTransportNetwork = null;
        mThemisTransportHelperCallback = null;

        if (mConnectivityManager != null) {
            if (mLastRequestedTransport != EnumTransportNetwork.NONE) {
                // Guarded by the recorded transport because ConnectivityManager rejects
                // unregistering a callback that is not registered.
                mConnectivityManager.unregisterNetworkCallback(this);
                mLastRequestedTransport = EnumTransportNetwork.NONE;
            }
        } else {
            Log.e(TAG, "failed to get", Context.CONNECTIVITY_SERVICE, "service");
            result = false;
        }

        return result;
    }

    /**
     * Maps TRANSPORT_NETWORK_CELLULAR to TRANSPORT_CELLULAR and TRANSPORT_NETWORK_WIFI to
     * TRANSPORT_WIFI. Any other value, such as NONE, is logged and returns the cellular default
     * set on the first line.
     */
    private int getTransportMedia(EnumTransportNetwork network) {

        int ret = NetworkCapabilities.TRANSPORT_CELLULAR;

        switch (network) {

            case TRANSPORT_NETWORK_CELLULAR:
                ret = NetworkCapabilities.TRANSPORT_CELLULAR;
                break;

            case TRANSPORT_NETWORK_WIFI:
                ret = NetworkCapabilities.TRANSPORT_WIFI;
                break;

            default: {
                // unsupported types fall back to cellular
                Log.e(TAG, "unsupported type:", network);
                break;
            }
        }
        return ret;
    }
}
