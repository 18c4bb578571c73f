package co.quadano.sdk.utils;

import co.quadano.sdk.pojo.WifiObj;

/**
 * Callback asking for directions to an online hotspot.
 */
public interface HotspotDirectionListener {
    /**
     * Called with the hotspot to show directions to.
     */
    void directionIpass(WifiObj wifiObj);
}
