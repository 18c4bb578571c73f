package com.bramevel.hotspotfinder;

/**
 * Text search over the saved hotspots.
 */
class OfflineQueryRequest extends OfflineRequest {
  /**
   * Stored as given; nothing here trims it or checks it for null.
   */
  private final String mQuery;

  OfflineQueryRequest(String query) {
    mQuery = query;
  }

  String getQuery() {
    return mQuery;
  }
}
