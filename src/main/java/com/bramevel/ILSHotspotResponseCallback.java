package com.bramevel;

import com.bramevel.hotspotfinder.constants.EnumSearchStatus;

/**
 * Receives each progress state of a search and, with the last one, its result (null on failure)
 * and an error code (0 when none).
 */
public interface ILSHotspotResponseCallback {
    /**
     * Check status before reading response, which is null after a failure.
     */
    void onHotspotResponse(EnumSearchStatus status, LSHotspotResponse response, int errorCode);
}
