package com.bramevel.hotspotfinder;

/**
 * A search answered from the saved offline hotspots.
 */
abstract class OfflineRequest extends BaseHotspotRequest {
}
