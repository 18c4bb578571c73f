/*
 * No-op INetworkTransportManager that NetworkTransportHelper uses below API 21: it ignores the
 * ConnectivityManager, never requests, releases or evaluates a network, and reports no
 * capabilities or transport network.
 */
package com.sollevel.conn;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.sollevel.constants.EnumTransportNetwork;

public class NetworkTransportManager implements NetworkTransportHelper.INetworkTransportManager {
	
    protected static String TAG = "OM.NetworkTransportManager"; 
    
    NetworkTransportManager(ConnectivityManager cm) {
    }
    
	public NetworkTransportHelper.NetworkTransportStatusCode requestNetwork(EnumTransportNetwork transport) {
		return NetworkTransportHelper.NetworkTransportStatusCode.NOT_REQUESTED;
	}

	public boolean releaseNetwork() {
		return false;
	}

	public boolean evaluate(boolean unvalidated) {
		return false;
	}

	/**
	 * Reports success without binding anything, so NetworkTransportHelper.bindProcessToNetwork
	 * returns true on these devices.
	 */
	public boolean bindProcessToNetwork() {
		return true;
	}

	public NetworkCapabilities getNetworkCapabilities() {
		return null;
	}

    @Override
    public Network getTransportNetwork() {
        return null;
    }
}
