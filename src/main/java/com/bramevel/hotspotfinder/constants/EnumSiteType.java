package com.bramevel.hotspotfinder.constants;

/**
 * Venue kinds a search may be narrowed to; toString gives the value the server and the
 * siteType column hold.
 */
public enum EnumSiteType {
    AIRPORT, CAFE, HOTEL, COMMUNITY;

    @Override
    public String toString() {
        // Locale.US keeps the lowercase value stable under locales such as Turkish.
        return name().toLowerCase(java.util.Locale.US);
    }
}
