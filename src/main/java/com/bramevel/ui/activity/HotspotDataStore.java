package com.bramevel.ui.activity;

/**
 * What the place look-ups of the selected hotspot leave for the screen: the last place record
 * and the map API key fetched from the hotspot server.
 */
class HotspotDataStore {
    /**
     * Static fields are shared by every instance of the screen and live as long as the process;
     * nothing here clears them.
     */
    static HotspotGPRecord mHotspotGPRecord;
    static String mGoogleAPIKey;

    private HotspotDataStore() {
    }
}
