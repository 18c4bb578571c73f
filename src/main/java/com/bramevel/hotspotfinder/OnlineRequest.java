/*
 * Base class for online search requests. It holds the customer id, API key, endpoint and URL, set
 * by package code. Subclasses build the full request string in getRequest, which the online
 * handlers then fetch.
 */
package com.bramevel.hotspotfinder;

abstract class OnlineRequest extends BaseHotspotRequest {
  static final String API_KEY = "api_key";

  String mCustomerId;
  String mApiKey;

  String mEndPoint;
  String mUrl;

  String getApiKey() {
    return mApiKey;
  }

  void setApiKey(String apiKey) {
    mApiKey = apiKey;
  }

  public String getCustomerId() {
    return mCustomerId;
  }

  void setCustomerId(String customerId) {
    mCustomerId = customerId;
  }

  String getEndPoint() {
    return mEndPoint;
  }

  void setEndPoint(String endPoint) {
    mEndPoint = endPoint;
  }

  String getUrl() {
    return mUrl;
  }

  void setUrl(String url) {
    mUrl = url;
  }

  abstract String getRequest();
}
