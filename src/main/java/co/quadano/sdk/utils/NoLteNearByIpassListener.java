package co.quadano.sdk.utils;

import com.fendatro.smartconnect.connection.SMCWiFiNetwork;

/**
 * Callback for the nearby hotspot picked when no LTE plan is available.
 */
public interface NoLteNearByIpassListener {
    /**
     * Called with the hotspot the user picked from the nearby list.
     */
    void onClickedIpass(SMCWiFiNetwork smcWiFiNetwork);
}
