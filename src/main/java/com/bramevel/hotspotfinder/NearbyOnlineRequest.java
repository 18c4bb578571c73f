package com.bramevel.hotspotfinder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Hotspots within a radius (miles) of a point: host + endpoint + query string.
 */
class NearbyOnlineRequest extends OnlineHotspotRequest {
  private float mRadius;
  private int mLimit;
  private String mSiteType;
  private String mMediaType;

  void setRadius(float radius) {
    mRadius = radius;
  }

  void setLimit(int limit) {
    mLimit = limit;
  }

  void setSiteType(String siteType) {
    mSiteType = siteType;
  }

  void setMediaType(String mediaType) {
    mMediaType = mediaType;
  }

  @Override
  String getRequest() {
    // The point, radius and limit are always sent, even when never set: an unset radius goes out
    // as 0.0 and an unset limit as 0.
    StringBuilder builder = new StringBuilder(mUrl).append(mEndPoint)
        .append("?latitude=").append(mLatitude)
        .append("&longitude=").append(mLongitude)
        .append("&radius=").append(mRadius)
        .append("&limit=").append(mLimit);
    append(builder, "sitetype", mSiteType);
    append(builder, "mediatype", mMediaType);
    append(builder, "customerid", mCustomerId);
    append(builder, API_KEY, mApiKey);
    return builder.toString();
  }

  /**
   * Null or empty values add no parameter at all. OnlineClusterRequest reuses this method too.
   */
  static void append(StringBuilder builder, String name, String value) {
    if (value != null && value.length() > 0) {
      try {
        builder.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
