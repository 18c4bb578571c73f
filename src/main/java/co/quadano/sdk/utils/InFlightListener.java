package co.quadano.sdk.utils;

import co.quadano.sdk.pojo.InFlightWifi;

/**
 * Callback for the in-flight network picked in a list.
 */
public interface InFlightListener {
    /**
     * Called with the picked in-flight network.
     */
    void onClickedInFlight(InFlightWifi inFlightWifi);
}
