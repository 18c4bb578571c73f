package com.bramevel.hotspotfinder;

/**
 * Any search request the finder queues or hands to a search handler.
 */
abstract class BaseHotspotRequest {
}
