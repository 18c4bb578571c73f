/*
 * Runs an online hotspot search on its own thread. run checks connectivity, announces the search
 * and passes the request URL to performOnlineSearch. That method fetches the URL, parses the body
 * as a JSON array of hotspots and reports a final status and error code. Unlike the cluster
 * handler, it wraps the parsed hotspots in a new LSHotspotResponse. Here an IOException escaping
 * the search is reported as 104, and any other exception as 107.
 */
package com.bramevel.hotspotfinder;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.bramevel.ILSHotspotResponseCallback;
import com.bramevel.LSHotspot;
import com.bramevel.LSHotspotResponse;
import com.bramevel.hotspotfinder.constants.EnumSearchStatus;
import com.bramevel.util.ConnectionUtil;
import com.bramevel.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Response;
import okhttp3.ResponseBody;

class OnlineHotspotSearchHandler extends OnlineSearchHandler {

  private final OnlineHotspotRequest mHotspotRequest;

  OnlineHotspotSearchHandler(Context context, OnlineHotspotRequest request, ILSHotspotResponseCallback callback) {
    super("iPass.LS.HotspotSearchHandler", context, callback);

    mHotspotRequest = request;
  }

  @Override
  public void run() {
    if (mHotspotRequest != null && mResponseCallback != null) {
      if (!ConnectionUtil.isConnected(mContext)) {
        // With no connection the search fails immediately with 103.
        mResponseCallback.onHotspotResponse(EnumSearchStatus.HOTSPOT_SEARCH_FAILED, null, 103);
        return;
      }

      try {
        mResponseCallback.onHotspotResponse(EnumSearchStatus.INITIATING_ONLINE_SEARCH, null, 0);

        String request = mHotspotRequest.getRequest();
        performOnlineSearch(request, mResponseCallback);
      } catch (IOException e) {
        mResponseCallback.onHotspotResponse(EnumSearchStatus.HOTSPOT_SEARCH_FAILED, null, 104);
        e.printStackTrace();
      } catch (Exception e) {
        mResponseCallback.onHotspotResponse(EnumSearchStatus.HOTSPOT_SEARCH_FAILED, null, 107);
        e.printStackTrace();
      }
    }
  }

  /**
   * Codes match the cluster search: 0 for a parsed 200, 108 for a read or parse error, 107 for a
   * 200 without a body, 106 for 403 and 104 otherwise.
   */
  private void performOnlineSearch(String url, ILSHotspotResponseCallback callback) throws IOException {
    EnumSearchStatus status;
    int errorCode;
    LSHotspot[] hotspots = null;

    Response response=performRequest(url);
    switch (response.code()) {
      case HttpURLConnection.HTTP_OK:
        callback.onHotspotResponse(EnumSearchStatus.PROCESSING_RESPONSE, null, 0);

        ResponseBody body = response.body();
        if (body != null) {
          try {
            Gson gson = new Gson();
            // The body is expected to be a bare JSON array, so "[{...},{...}]" yields two
            // LSHotspot entries.
            hotspots = gson.fromJson(body.string(), LSHotspot[].class);
            status = EnumSearchStatus.HOTSPOT_SEARCH_SUCCESS;
            errorCode = 0;

            Log.i(TAG, "Http ok. status = ", status, " count = ", hotspots.length);
          } catch (JsonSyntaxException | IOException e) {
            status = EnumSearchStatus.HOTSPOT_SEARCH_FAILED;
            errorCode = 108;
            Log.e(TAG, e.getMessage());
          }
        } else {
          status = EnumSearchStatus.HOTSPOT_SEARCH_FAILED;
          errorCode = 107;
          Log.i(TAG, "Http ok. status = ", status, " ErrorCode = ", errorCode);
        }
        break;

      case HttpURLConnection.HTTP_FORBIDDEN:
        status = EnumSearchStatus.HOTSPOT_SEARCH_FAILED;
        errorCode = 106;
        Log.i(TAG, "Http forbidden. status = ", status, " ErrorCode = ", errorCode);
        break;

      default:
        status = EnumSearchStatus.HOTSPOT_SEARCH_FAILED;
        errorCode = 104;
        Log.i(TAG, "l status = ", status, " ErrorCode = ", errorCode);
    }

    // A response object is built only when hotspots were parsed, so every failure reaches the
    // callback with a null response.
    LSHotspotResponse response_hotspot = null;
    if (hotspots != null) {
      response_hotspot = new LSHotspotResponse();
      response_hotspot.setHotspots(hotspots);
    }

    callback.onHotspotResponse(status, response_hotspot, errorCode);
  }
}
