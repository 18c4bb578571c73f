package co.quadano.sdk.utils;

import co.quadano.sdk.pojo.HotspotDataDetails;

/**
 * Callback asking to switch a shared hotspot on or off.
 */
public interface HotspotEnableClickListener {
    /**
     * Called with the hotspot to switch on or off.
     */
    void hotspotDeails(HotspotDataDetails hotspotDataDetails);
}
