package co.quadano.sdk.ui.fragments;

import android.os.Bundle;

import co.quadano.sdk.pojo.HotspotDataDetails;

/**
 * The address picker of a home hotspot (HotspotDetailsFragment): the WPA-Enterprise picker run on
 * that hotspot. The picker works on EnterpriseWPAHotspotDetailsFragment's static hotspot, so the
 * home hotspot is lent to it for the picker's life and the result is handed back.
 */
public class HotspotAddressPickerMap extends WPAEnterpriseHotspotAddressPickerMap {
    /**
     * The enterprise screen's own hotspot and reload flag are kept here so finish() can put them
     * back.
     */
    private HotspotDataDetails enterpriseHotspot;
    private Boolean enterpriseReload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        enterpriseHotspot = EnterpriseWPAHotspotDetailsFragment.hotspotDataDetails;
        enterpriseReload = EnterpriseWPAHotspotDetailsFragment.isReload;
        // Lent before super.onCreate, so the picker reads the home hotspot from its first step.
        // isReload starts false, so only a change made here sets it.
        EnterpriseWPAHotspotDetailsFragment.hotspotDataDetails = HotspotDetailsFragment.hotspotDataDetails;
        EnterpriseWPAHotspotDetailsFragment.isReload = false;
        super.onCreate(savedInstanceState);
    }

    /**
     * Hands the result back before the details screen resumes (it resumes before this activity
     * is destroyed).
     */
    @Override
    public void finish() {
        // A repeated finish() skips the hand-back, which has already run once.
        if (isFinishing()) {
            super.finish();
            return;
        }
        // Only a changed address (isReload set by the picker) is handed back and reloads the home
        // screen.
        if (EnterpriseWPAHotspotDetailsFragment.isReload) {
            HotspotDetailsFragment.hotspotDataDetails = EnterpriseWPAHotspotDetailsFragment.hotspotDataDetails;
            HotspotDetailsFragment.isReload = true;
        }
        EnterpriseWPAHotspotDetailsFragment.hotspotDataDetails = enterpriseHotspot;
        EnterpriseWPAHotspotDetailsFragment.isReload = enterpriseReload;
        super.finish();
    }
}
