package com.fendatro.smartconnect;

/**
 * Hotspot rating.
 */
public enum EnumHotspotRating {
    /**
     * Only two ratings exist, and callers may rely on ordinal order, so add new ones at the end.
     */
    Zero, One
}
