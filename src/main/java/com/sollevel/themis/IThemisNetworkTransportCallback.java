/*
 * Declares a single callback that receives an available android Network.
 */
package com.sollevel.themis;

import android.net.Network;

public interface IThemisNetworkTransportCallback {
	public void OnNetworkAvailable(Network network);
}
