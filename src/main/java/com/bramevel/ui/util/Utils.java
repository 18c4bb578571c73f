package com.bramevel.ui.util;

import com.bramevel.ui.R;

public final class Utils {
    private Utils() {
    }

    /**
     * Community (private) hotspots get the private pin, every other site type the plain marker.
     */
    public static int getSiteTypeIcon(String siteType) {
        // A null or unknown type gets the plain marker; case is ignored, so "Community" also
        // counts.
        return "community".equalsIgnoreCase(siteType) ? R.drawable.private_hs_pin : R.drawable.marker;
    }
}
