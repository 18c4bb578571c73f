package co.quadano.sdk.utils;

import co.quadano.sdk.pojo.InFlightConnectedWifi;

/**
 * Callback asking to connect to an in-flight network.
 */
public interface InFlightNetworkConnectListener {
    /**
     * Called with the in-flight network to connect to.
     */
    void onClickToConnect(InFlightConnectedWifi inFlightConnectedWifi);
}
