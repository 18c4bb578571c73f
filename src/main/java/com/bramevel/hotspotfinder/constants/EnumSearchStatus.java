package com.bramevel.hotspotfinder.constants;

/**
 * Progress and result states a hotspot search reports to its callback.
 */
public enum EnumSearchStatus {
    /**
     * Reordering the constants changes ordinal() and the compareTo result of every status.
     */
    LOCATION_PERMISSION_NOT_AVAILABLE,
    LOCATION_PERMISSION_OBTAINED,
    INITIATING_LOCATION_REQUEST,
    LOCATION_FOUND,
    INITIATING_ONLINE_SEARCH,
    PROCESSING_RESPONSE,
    HOTSPOT_SEARCH_SUCCESS,
    OFFLINE_SEARCH_SUCCESS,
    HOTSPOT_SEARCH_FAILED
}
