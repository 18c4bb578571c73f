package co.quadano.sdk.utils;

import co.quadano.sdk.pojo.WifiObj;

/**
 * Callback asking to connect to an online hotspot.
 */
public interface IPassConnectListener {
    /**
     * Called with the hotspot to connect to.
     */
    void connetedIpass(WifiObj wifiObj);
}
