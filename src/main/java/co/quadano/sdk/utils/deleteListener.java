package co.quadano.sdk.utils;

import co.quadano.sdk.pojo.HotspotDataDetails;

/**
 * Callback asking to delete a shared hotspot.
 */
public interface deleteListener {
    /**
     * Called with the hotspot chosen in the shared list for removal.
     */
    void deleteWifi(HotspotDataDetails hotspotDataDetails);
}
