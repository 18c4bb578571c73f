package com.bramevel.hotspotfinder.constants;

/**
 * Access media a search may be narrowed to; toString gives the mediaAccessType value.
 */
public enum EnumMediaType {
    WIFI, ETHERNET;

    @Override
    public String toString() {
        // Locale.US keeps the lowercase value stable under locales such as Turkish.
        return name().toLowerCase(java.util.Locale.US);
    }
}
