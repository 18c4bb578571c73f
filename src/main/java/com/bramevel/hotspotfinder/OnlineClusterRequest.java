package com.bramevel.hotspotfinder;

/**
 * Hotspots of a map box, grouped by the server into clusters.
 */
class OnlineClusterRequest extends OnlineRequest {
  /**
   * Corners never set stay 0.0 and are still sent.
   */
  private double mNorthEastLat;
  private double mNorthEastLong;
  private double mSouthWestLat;
  private double mSouthWestLong;

  void setNorthEastLat(double value) {
    mNorthEastLat = value;
  }

  void setNorthEastLong(double value) {
    mNorthEastLong = value;
  }

  void setSouthWestLat(double value) {
    mSouthWestLat = value;
  }

  void setSouthWestLong(double value) {
    mSouthWestLong = value;
  }

  @Override
  String getRequest() {
    // Only the two box corners are sent, with no radius or limit. The customer id and API key
    // follow and are dropped when null or empty.
    StringBuilder builder = new StringBuilder(mUrl).append(mEndPoint)
        .append("?nelat=").append(mNorthEastLat)
        .append("&nelong=").append(mNorthEastLong)
        .append("&swlat=").append(mSouthWestLat)
        .append("&swlong=").append(mSouthWestLong);
    NearbyOnlineRequest.append(builder, "customerid", mCustomerId);
    NearbyOnlineRequest.append(builder, API_KEY, mApiKey);
    return builder.toString();
  }
}
