/*
 * Names one region whose download is reported.
 */
package com.sollevel.events;

public class OMTravelPreferenceRegionDownloadedEvent extends OMTravelPreferenceEvent {

    private String mRegionDownloaded;

    public OMTravelPreferenceRegionDownloadedEvent(String regionDownloaded) {
        mRegionDownloaded = regionDownloaded;
    }

    public String getRegion() {
        return mRegionDownloaded;
    }
}
