package com.fendatro.smartconnect;

/**
 * Interface for rating.
 */
public interface ISMCRating {
    /**
     * Submit the rating.
     * @param rating {@link EnumHotspotRating}
     */
    void submit(EnumHotspotRating rating);
}
