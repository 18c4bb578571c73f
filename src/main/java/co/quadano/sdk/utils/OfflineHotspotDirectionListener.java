package co.quadano.sdk.utils;

/**
 * Callback asking for directions to an offline hotspot; the same call as SearchHotspotDirectionListener.
 */
public interface OfflineHotspotDirectionListener extends SearchHotspotDirectionListener {
}
