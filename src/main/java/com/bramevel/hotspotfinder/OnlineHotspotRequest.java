package com.bramevel.hotspotfinder;

/**
 * A server search around a point, which the finder fills in from a location fix.
 */
abstract class OnlineHotspotRequest extends OnlineRequest {
  /**
   * Package-visible so subclasses can put them straight into their query strings.
   */
  double mLatitude;
  double mLongitude;

  void setLatitude(double latitude) {
    mLatitude = latitude;
  }

  void setLongitude(double longitude) {
    mLongitude = longitude;
  }
}
