package com.bramevel.hotspotfinder;

import com.bramevel.hotspotfinder.constants.EnumMediaType;
import com.bramevel.hotspotfinder.constants.EnumSiteType;

/**
 * Saved hotspots within a radius (km) of a point.
 */
class OfflineNearbyRequest extends OfflineRequest {
  /**
   * All fields are final, so a queued request cannot change after it is built.
   */
  private final double mLatitude;
  private final double mLongitude;
  /**
   * An int holds whole kilometres only; a radius like 2.5 km cannot be expressed.
   */
  private final int mRadius;
  private final EnumMediaType mMediaType;
  private final EnumSiteType mSiteType;
  private final int mLimit;

  OfflineNearbyRequest(double latitude, double longitude, int radius, EnumMediaType mediaType,
                       EnumSiteType siteType, int limit) {
    mLatitude = latitude;
    mLongitude = longitude;
    mRadius = radius;
    mMediaType = mediaType;
    mSiteType = siteType;
    mLimit = limit;
  }

  double getLatitude() {
    return mLatitude;
  }

  double getLongitude() {
    return mLongitude;
  }

  int getRadius() {
    return mRadius;
  }

  EnumMediaType getMediaType() {
    return mMediaType;
  }

  EnumSiteType getSiteType() {
    return mSiteType;
  }

  int getLimit() {
    return mLimit;
  }
}
